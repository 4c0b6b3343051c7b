/*
 * Holds the album-specific settings of an order and builds and maintains the order's page list.
 * The album choices (density type, collection, surface, format, cover, leder, spiegel) are stored
 * as enums or codes and resolved against static lists loaded from XML files on first use.
 * onOrderCreated adds the start pages and the cover pages. addPage, deletePage and
 * refreshPageNames keep lastPageIndex and each image's page index in step, with covers carrying
 * negative indexes. initializeController fills the order with predefined background, frame and
 * mask images and with built-in and user templates, which saveAsTemplate writes as XML per album
 * format.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderSettingsInfo;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.Product;
import jaldevel.logic.PropertyValueList;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

public class AlbumOrderProperties extends OrderProperties {

    /**
     * Field initializers run in declaration order, so the defaults below that read albumType,
     * albumCollection and surfaceType must stay after those fields. Each default takes the first
     * entry of its filtered list, so each list needs at least one match or construction throws an
     * index exception.
     */
    private AlbumFormat.AlbumDensityType albumType = AlbumFormat.AlbumDensityType.Fino;
    private AlbumFormat.AlbumCollection albumCollection = AlbumFormat.AlbumCollection.Fino;
    private AlbumSurface surfaceType = getAlbumSurfaces(albumType).get(0);
    private String albumLeder = getAlbumLeders(albumCollection)[0].getCode();
    private String albumCover = getAlbumCovers(albumCollection)[0].getCode();
    private String albumSpiegel = getAlbumSpiegels()[0].getCode();
    /**
     * The default format is filtered by the default density type, the default surface and the
     * first entry of the full cover list.
     */
    private String albumFormat = getAlbumFormats(albumType, surfaceType, getAlbumCovers()[0]).get(0).getCode();

    /**
     * Index of the last non-cover page; it also counts those pages, because addPage numbers from 1
     * upwards and deletePage counts down.
     */
    private int lastPageIndex = 0;
    /**
     * Set only when the chosen format has a cover format for the chosen cover; otherwise it stays
     * null, and reset clears it.
     */
    private AlbumPage[] coverPages;

    /**
     * Optional per-order choice lists. getSurfaces falls back to every AlbumSurface value when
     * this is null; the other three are returned as stored.
     */
    private AlbumSurface[] surfaces;
    private AlbumFormat.AlbumCollection[] collections;
    private AlbumCover[] covers;
    private AlbumLeder[] leders;

    /**
     * Caches shared by all instances; each is filled from its XML file on first use and is not
     * reloaded by this class afterwards.
     */
    private transient static PropertyValueList<AlbumFormat> albumFormats;
    private transient static PropertyValueList<AlbumSurfaceFormat> albumSurfaces;
    private transient static PropertyValueList<AlbumCollectionFormat> albumCollections;
    private transient static PropertyValueList<AlbumLeder> albumLeders;
    private transient static PropertyValueList<AlbumCover> albumCovers;
    private transient static PropertyValueList<AlbumSpiegel> albumSpiegels;

    /**
     * Builds a new order's pages: first the format's startPages album pages, numbered from 1, then
     * one cover page per getCoverCount if the format has a cover format for the chosen cover.
     * Covers get page indexes -1, -2 and so on. For example, startPages 10 and a cover count of 2
     * give pages 1 to 10 and covers -1 and -2.
     */
    @Override
    public void onOrderCreated(Order order) {
        super.onOrderCreated(order);
        OrderSettingsInfo orderSettings = Storage.getInstance().getOrderSettingsInfo();
        // Without stored settings the order keeps the color space it already has.
        if(orderSettings != null) {
            order.setColorSpace(orderSettings.getAlbumColorSpace());
        }

        AlbumFormat format = getAlbumFormat();
        AlbumFormat.PageSize coverFormat = format.getCoverFormat(getAlbumCover());
        // Runs startPages times through the public addPage, so lastPageIndex counts up from its
        // current value.
        for (int i = format.startPages; i > 0; i--) {
            addPage(order);
        }
        if (coverFormat != null) {
            coverPages = new AlbumPage[getAlbumCover().getCoverCount()];
            for (int i = 0; i < coverPages.length; i++) {
                AlbumPage coverPage = new AlbumPage(order, coverFormat);
                coverPage.setDisplayName(Strings.get("Cover") + " " + (i + 1));
                OrderImage coverImage = order.addImage(coverPage, false);
                coverImage.selectIntoOrder();
                // The first cover gets -1 and the second gets -2; the writer turns these indexes
                // into its Einband names and numbers.
                AlbumHelper.setPageIndex(coverImage, -1 - i);
                coverPages[i] = coverPage;
            }
        }
        // Making the controller syncs the library and the templates (initializeController). A sync
        // made here first would make the controller inside its own addFiles, and the backgrounds
        // synced before that would be added twice.
        order.getController();
    }

    @Override
    public void onOrderLoaded(Order order) {
        refreshPageNames(order, false);
    }

    public AlbumPage[] getCoverPages() {
        return coverPages;
    }

    /**
     * Renumbers the pages and then saves the order state.
     */
    public void refreshPageNames(Order order) {
        refreshPageNames(order, true);
    }

    /**
     * Walks the assigned images in list order, so numbering follows the order's image order.
     * Non-cover album pages get the names Page 001, Page 002 and indexes 1, 2. Cover pages keep
     * their display name and get -1, -2 in the order they are met. For [Cover 1, page, page, Cover
     * 2] the pages become 1 and 2 and the covers -1 and -2. Images of other types are left as they
     * are.
     */
    private void refreshPageNames(Order order, boolean saveState) {
        int pageIndex = 1;
        int coverIndex = 0;
        for (OrderImage img : order.getAssignedImages()) {
            if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage) {
                AlbumPage coverPage = AlbumHelper.getOrderCoverPage(coverPages, img);
                if (coverPage == null) {
                    img.setImageName(String.format("%1$s %2$03d", Strings.get("Page"), pageIndex));
                    AlbumHelper.setPageIndex(img, pageIndex);
                    pageIndex++;
                } else {
                    img.setImageName(coverPage.getDisplayName());
                    AlbumHelper.setPageIndex(img, -1 - coverIndex);
                    coverIndex++;
                }
            }
        }
        if (saveState) {
            order.saveState();
        }
    }

    /**
     * Creates one album page at the current format's page size, using the first built-in template.
     * It tags the page as an album page with the given index and passes index + 2 to moveImage, so
     * page 3 is moved to 5.
     */
    private AlbumPage addPage(Order order, int index) {
        AlbumFormat format = getAlbumFormat();

        AlbumPage page = new AlbumPage(order, format.page);
        page.setTemplate(AlbumTemplate.getTemplates()[0], true);
        page.setDisplayName(String.format("%1$s %2$03d", Strings.get("Page"), index));
        OrderImage image = order.addImage(page, false);
        image.selectIntoOrder();
        AlbumHelper.assignImageType(image, AlbumImageType.AlbumPage);
        AlbumHelper.setPageIndex(image, index);
        order.moveImage(image, index + 2);
        return page;
    }

    public AlbumPage addPage(Order order) {
        // Pre-increments, so the first page gets index 1 and lastPageIndex ends as the new page's
        // index.
        AlbumPage page = addPage(order, ++lastPageIndex);
        if (coverPages != null) {
            // the cover size depends on the number of pages
            for (AlbumPage coverPage : coverPages) {
                coverPage.adjustSizeForPageCount();
            }
        }
        return page;
    }

    /**
     * Counts non-cover pages only.
     */
    public int getPageCount() {
        return lastPageIndex;
    }

    /**
     * Pages above the format's start count, which are the ones that may be deleted; 12 pages with
     * startPages 10 give 2.
     */
    public int getOptionalPageCount() {
        return lastPageIndex - getAlbumFormat().startPages;
    }

    /**
     * True only for a non-empty selection of no more than getOptionalPageCount images that holds
     * no cover page. With 2 optional pages, a selection of 3 returns false before the cover check.
     */
    public boolean canDelete(ImageGroup selected) {
        if (selected.getCount() != 0 && getOptionalPageCount() - selected.getCount() >= 0) {
            for (OrderImage img : selected.toArray()) {
                if (AlbumHelper.getOrderCoverPage(coverPages, img) != null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void deletePage(Order order, ImageGroup selected) {
        // Each image is checked against the current count, so deletion stops at startPages even
        // for a larger selection, and covers are skipped. The renumbering afterwards closes the
        // gaps and saves the order.
        for (OrderImage img : selected.toArray()) {
            if (lastPageIndex > getAlbumFormat().startPages
                    && AlbumHelper.getOrderCoverPage(coverPages, img) == null) {
                order.removeImage(img);
                lastPageIndex--;
            }
        }
        refreshPageNames(order);
    }

    @Override
    public void initImage(OrderImage orderImage) {
        // Every image gets the first available format; only images with a file-based source are
        // tagged here as the Image type.
        super.initImage(orderImage);
        orderImage.setFormat(getFormats()[0]);
        if (orderImage.getImageSource() instanceof FileBasedImage) {
            AlbumHelper.assignImageType(orderImage, AlbumImageType.Image);
        }
    }

    /**
     * The bulk update groups the three directory syncs made for backgrounds, frames and masks.
     */
    public void refreshPredefinedImages(Order order) {
        order.beginBulkUpdate();
        addPredefinedImages(order, AlbumImageType.Background);
        addPredefinedImages(order, AlbumImageType.Frame);
        addPredefinedImages(order, AlbumImageType.Mask);
        order.endBulkUpdate();
    }

    /**
     * Rebuilds every template image. Existing template images are removed, one preview per
     * built-in template is added at the current format's page size, and then this format's user
     * templates are loaded from disk. refreshImageLists runs after endBulkUpdate.
     */
    public void refreshTemplates(Order order) {
        AlbumFormat format = getAlbumFormat();
        order.beginBulkUpdate();
        for (OrderImage img : order.getAllImages()) {
            if (AlbumHelper.getImageType(img) == AlbumImageType.Template) {
                order.removeImage(img);
            }
        }
        for (AlbumTemplate template : AlbumTemplate.getTemplates()) {
            TemplatePreview previewPage = new TemplatePreview(format.page);
            previewPage.setOrder(order);
            previewPage.setTemplate(template, true);
            OrderImage img = order.addImage(previewPage, false);
            img.setImageName(template.toString());
            AlbumHelper.assignImageType(img, AlbumImageType.Template);
        }
        loadUserTemplates(order, format);
        order.endBulkUpdate();
        order.refreshImageLists();
    }

    /**
     * Syncs the order with the folder Album/<type name> under the data folder. Images of this type
     * whose file is no longer listed are removed and the others are remembered. Each listed file
     * not yet in the order is added and tagged with the type. A missing or unreadable folder makes
     * listFiles return null, which is handled as empty, so then every image of that type is
     * removed.
     */
    private void addPredefinedImages(Order order, AlbumImageType type) {
        File dir = new File(FileUtils.combine(FileUtils.getDataSubFolder("Album"), type.name()));
        File[] imageFiles = dir.listFiles();
        if (imageFiles == null) {
            imageFiles = new File[0];
        }
        List<File> existingImages = new ArrayList<>();
        for (OrderImage img : order.getExternalImages()) {
            if (AlbumHelper.getImageType(img) == type) {
                // The cast requires every image of this type to have a file-based source.
                File requiredFile = new File(((FileBasedImage) img.getImageSource()).getFileName());
                boolean exists = false;
                for (File currentFile : imageFiles) {
                    if (currentFile.equals(requiredFile)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    order.removeImage(img);
                } else {
                    existingImages.add(requiredFile);
                }
            }
        }
        List<File> imagesToAdd = new ArrayList<>();
        for (File currentFile : imageFiles) {
            if (!existingImages.contains(currentFile)) {
                imagesToAdd.add(currentFile);
            }
        }
        // addFiles returns the newly added images, which are tagged here; the existingImages check
        // keeps files already in the order from being added twice.
        for (OrderImage img : order.addFiles(imagesToAdd.toArray(new File[0]))) {
            AlbumHelper.assignImageType(img, type);
        }
    }

    /**
     * Templates are kept per format, in Album/Template/<format code made valid as a file name>.
     */
    protected String getTemplateSubFolder(AlbumFormat format) {
        return FileUtils.combine(FileUtils.getDataSubFolder("Album"), "Template",
                FileUtils.getValidFileName(format.getCode()));
    }

    /**
     * Reads only files with an xml extension, matched without regard to case. A file that fails to
     * read or deserialize is logged and deleted, so it is not tried again. The loaded pages are
     * sorted by display name, bound to this order and added as template images.
     */
    protected void loadUserTemplates(Order order, AlbumFormat format) {
        File dir = new File(getTemplateSubFolder(format));
        if (dir.exists()) {
            List<AlbumPage> templatesToAdd = new ArrayList<>();
            XStream xmlSerializer = createTemplateReader();
            for (File templateFile : dir.listFiles()) {
                if (FileUtils.getExtension(templateFile.getName()).equalsIgnoreCase("xml")) {
                    try {
                        String data = FileUtils.readFile(templateFile);
                        templatesToAdd.add((AlbumPage) xmlSerializer.fromXML(data));
                    } catch (Throwable ex) {
                        Logger.getLogger(AlbumOrderProperties.class.getName()).log(Level.SEVERE, templateFile.toString(), ex);
                        templateFile.delete();
                    }
                }
            }
            Collections.sort(templatesToAdd, new Comparator<AlbumPage>() {
                @Override
                public int compare(AlbumPage o1, AlbumPage o2) {
                    // a missing display name sorts as empty text
                    String name1 = o1.getDisplayName() == null ? "" : o1.getDisplayName();
                    String name2 = o2.getDisplayName() == null ? "" : o2.getDisplayName();
                    return name1.compareTo(name2);
                }
            });
            for (AlbumPage restored : templatesToAdd) {
                restored.setOrder(order);
                OrderImage img = order.addImage(restored, false);
                AlbumHelper.assignImageType(img, AlbumImageType.Template);
            }
        }
    }

    /**
     * Starts from XStream's default security setup and also permits every type in jaldevel and
     * its subpackages. XML naming any other class fails to load, and loadUserTemplates then
     * deletes that file.
     */
    private static XStream createTemplateReader() {
        XStream xmlSerializer = new XStream();
        XStream.setupDefaultSecurity(xmlSerializer);
        xmlSerializer.allowTypesByWildcard(new String[]{"jaldevel.**"});
        return xmlSerializer;
    }

    /**
     * Builds a template preview at the current format's page size from source, filtered by element
     * class and optionally by lock state. It writes the preview as XML, named from its uniqueId,
     * into the format's template folder. A failed write is only logged; refreshTemplates then
     * reloads from disk, so that template does not appear.
     */
    public void saveAsTemplate(Order order, AlbumPage source, String displayName, Set<Class<? extends AlbumElement>> filter, boolean isLockedOnly) {
        AlbumFormat format = getAlbumFormat();
        TemplatePreview template = new TemplatePreview(format.page);
        File dir = new File(getTemplateSubFolder(format));
        dir.mkdirs();
        String fileName = FileUtils.combine(dir.getPath(), FileUtils.getValidFileName(
                template.uniqueId.toString()) + ".xml");
        template.setTemplateFrom(source, filter, isLockedOnly);
        template.setDataFileName(fileName);
        template.setDisplayName(displayName);
        // Written with a default XStream; createTemplateReader reads it back and accepts only
        // XStream's default-allowed types plus jaldevel types.
        XStream xmlSerializer = new XStream();
        String data = xmlSerializer.toXML(template);
        try {
            FileUtils.writeFile(fileName, data);
        } catch (IOException ex) {
            Logger.getLogger(AlbumOrderProperties.class.getName()).log(Level.SEVERE, fileName, ex);
        }
        refreshTemplates(order);
    }

    /**
     * Loads the surface list on first use and returns, in file order, the surfaces whose type set
     * includes the density type; the result is empty if none match.
     */
    static public List<AlbumSurface> getAlbumSurfaces(AlbumFormat.AlbumDensityType densityType) {
        if (albumSurfaces == null) {
            albumSurfaces = new PropertyValueList<>(AlbumSurfaceFormat.class, "Formats/Seite/AlbumSurfaces.xml");
        }
        List<AlbumSurface> filteredFormats = new ArrayList<>();
        for (AlbumSurfaceFormat format : albumSurfaces.getValues()) {
            if (format.types.contains(densityType)) {
                filteredFormats.add(format.getSurface());
            }
        }
        return filteredFormats;
    }

    /**
     * Same pattern as getAlbumSurfaces, applied to collections.
     */
    static public List<AlbumFormat.AlbumCollection> getAlbumCollections(AlbumFormat.AlbumDensityType densityType) {
        if (albumCollections == null) {
            albumCollections = new PropertyValueList<>(AlbumCollectionFormat.class, "Formats/Seite/AlbumCollections.xml");
        }
        List<AlbumFormat.AlbumCollection> filteredFormats = new ArrayList<>();
        for (AlbumCollectionFormat format : albumCollections.getValues()) {
            if (format.types.contains(densityType)) {
                filteredFormats.add(format.getCollection());
            }
        }
        return filteredFormats;
    }

    /**
     * Loads the format list on first use; getAlbumFormat calls this method only to force that
     * load.
     */
    static private List<AlbumFormat> getAlbumFormats(AlbumFormat.AlbumDensityType densityType) {
        if (albumFormats == null) {
            albumFormats = new PropertyValueList<>(AlbumFormat.class, "Formats/Seite/Album.xml");
        }
        AlbumFormat[] formats = albumFormats.getValues();
        List<AlbumFormat> filteredFormats = new ArrayList<>();
        for (AlbumFormat format : formats) {
            if (format.types.contains(densityType)) {
                filteredFormats.add(format);
            }
        }
        return filteredFormats;
    }

    static public List<AlbumFormat> getAlbumFormats(AlbumFormat.AlbumDensityType densityType, AlbumSurface surface, AlbumCover cover) {
        return getAlbumFormats(densityType, surface, cover, false);
    }

    /**
     * Keeps a format only if its exclude list is null or contains the surface, and its covers list
     * is null or gives a cover format for the cover. Deprecated formats are dropped unless
     * includeDeprecated is set. For example, a format whose exclude list holds only Metallic is
     * kept for a Metallic surface and dropped for any other.
     */
    static public List<AlbumFormat> getAlbumFormats(AlbumFormat.AlbumDensityType densityType, AlbumSurface surface, AlbumCover cover, boolean includeDeprecated) {
        List<AlbumFormat> allFormats = getAlbumFormats(densityType);
        ArrayList<AlbumFormat> formats = new ArrayList<>();
        for (AlbumFormat fmt : allFormats) {
            boolean excludeBySurface = fmt.exclude != null && !fmt.exclude.contains(surface);
            boolean excludeByCover = fmt.covers != null && fmt.getCoverFormat(cover) == null;
            if ((excludeBySurface || excludeByCover) == false) {
                if (!fmt.isDeprecated() || includeDeprecated) {
                    formats.add(fmt);
                }
            }
        }
        return formats;
    }

    static public AlbumLeder[] getAlbumLeders() {
        if (albumLeders == null) {
            albumLeders = new PropertyValueList<>(AlbumLeder.class, "Album/Pattern.xml");
        }
        return albumLeders.getValues();
    }

    /**
     * Filters the cached list by collection membership and keeps list order; the result may be an
     * empty array.
     */
    static public AlbumLeder[] getAlbumLeders(AlbumFormat.AlbumCollection albumCollection) {
        AlbumLeder[] leders = getAlbumLeders();
        List<AlbumLeder> filteredLeders = new ArrayList<>();
        for (AlbumLeder leder : leders) {
            if (leder.getCollections().contains(albumCollection)) {
                filteredLeders.add(leder);
            }
        }
        return filteredLeders.toArray(new AlbumLeder[0]);
    }

    static public AlbumCover[] getAlbumCovers() {
        if (albumCovers == null) {
            albumCovers = new PropertyValueList<>(AlbumCover.class, "Album/Einband.xml");
        }
        return albumCovers.getValues();
    }

    static public AlbumCover[] getAlbumCovers(AlbumFormat.AlbumCollection albumCollection) {
        AlbumCover[] covers = getAlbumCovers();
        List<AlbumCover> filteredCovers = new ArrayList<>();
        for (AlbumCover cover : covers) {
            if (cover.getCollections().contains(albumCollection)) {
                filteredCovers.add(cover);
            }
        }
        return filteredCovers.toArray(new AlbumCover[0]);
    }

    static public AlbumSpiegel[] getAlbumSpiegels() {
        if (albumSpiegels == null) {
            albumSpiegels = new PropertyValueList<>(AlbumSpiegel.class, "Album/Spiegel.xml");
        }
        return albumSpiegels.getValues();
    }

    @Override
    public OrderProperties reset() {
        coverPages = null;
        lastPageIndex = 0;
        return super.reset();
    }

    @Override
    public EditingController createController(Order order) {
        return new AlbumController(order);
    }

    @Override
    public void initializeController(Order order) {
        refreshPredefinedImages(order);
        refreshTemplates(order);
    }

    @Override
    public OrderWriter createWriter(Order order) {
        return new AlbumOrderWriter(order);
    }

    @Override
    public Product getProduct() {
        return Product.Album;
    }

    @Override
    public AlbumSurface getSurface() {
        return surfaceType;
    }

    @Override
    public void setSurface(Enum surface) {
        this.surfaceType = (AlbumSurface) surface;
    }

    public void setSurface(AlbumSurface surface) {
        this.surfaceType = surface;
    }

    /**
     * Forces the format list to load, then looks up the stored code and returns whatever
     * findByCode gives.
     */
    public AlbumFormat getAlbumFormat() {
        if (albumFormats == null) {
            getAlbumFormats(AlbumFormat.AlbumDensityType.Fino);
        }
        return albumFormats.findByCode(albumFormat);
    }

    public void setAlbumFormat(AlbumFormat albumFormat) {
        this.albumFormat = albumFormat.getCode();
    }

    public AlbumLeder getAlbumLeder() {
        if (albumLeders == null) {
            getAlbumLeders();
        }
        return albumLeders.findByCode(albumLeder);
    }

    /**
     * Null clears the choice, and the writer then leaves out Leder.
     */
    public void setAlbumLeder(AlbumLeder albumLeder) {
        this.albumLeder = albumLeder == null ? null : albumLeder.getCode();
    }

    /**
     * Falls back to Fino when no type is stored.
     */
    public AlbumFormat.AlbumDensityType getAlbumType() {
        if (albumType == null) {
            return AlbumFormat.AlbumDensityType.Fino;
        }
        return albumType;
    }

    public void setAlbumType(AlbumFormat.AlbumDensityType albumType) {
        this.albumType = albumType;
    }

    public AlbumCover getAlbumCover() {
        if (albumCovers == null) {
            getAlbumCovers();
        }
        return albumCovers.findByCode(albumCover);
    }

    public void setAlbumCover(AlbumCover albumCover) {
        this.albumCover = albumCover.getCode();
    }

    public AlbumSpiegel getAlbumSpiegel() {
        if (albumSpiegels == null) {
            getAlbumSpiegels();
        }
        return albumSpiegels.findByCode(albumSpiegel);
    }

    public void setAlbumSpiegel(AlbumSpiegel albumSpiegel) {
        this.albumSpiegel = albumSpiegel.getCode();
    }

    /**
     * Without a stored list, every AlbumSurface value is offered.
     */
    @Override
    public AlbumSurface[] getSurfaces() {
        if (surfaces == null) {
            return AlbumSurface.values();
        }
        return surfaces;
    }

    public void setSurfaces(AlbumSurface[] surfaces) {
        this.surfaces = surfaces;
    }

    public AlbumFormat.AlbumCollection getAlbumCollection() {
        return albumCollection;
    }

    public void setAlbumCollection(AlbumFormat.AlbumCollection albumCollection) {
        this.albumCollection = albumCollection;
    }

    public AlbumFormat.AlbumCollection[] getCollections() {
        return collections;
    }

    public void setCollections(AlbumFormat.AlbumCollection[] collections) {
        this.collections = collections;
    }

    public AlbumCover[] getCovers() {
        return covers;
    }

    public void setCovers(AlbumCover[] covers) {
        this.covers = covers;
    }

    public AlbumLeder[] getLeders() {
        return leders;
    }

    public void setLeders(AlbumLeder[] leders) {
        this.leders = leders;
    }

    public AlbumFormat.AlbumArticle getAlbumArticle() {
        // Returns the first match in list order, or null. An article serves its own surface, and
        // one marked "!Metallic" serves every surface but Metallic.
        for (AlbumFormat.PageSize albumCover : getAlbumFormat().covers) {
            // Only the current format's cover entry whose code equals the chosen cover's code is
            // searched. An article must also match the density type code and the collection code.
            if (albumCover.getCode().equals(getAlbumCover().getCode())) {
                List<AlbumFormat.AlbumArticle> artikels = albumCover.getArtikels();
                for (AlbumFormat.AlbumArticle article : artikels) {
                    // articles marked "!Metallic" are skipped for metallic surfaces
                    if (article.type.equals(getAlbumType().getCode())
                            && article.collection.equals(getAlbumCollection().getCode())
                            && (article.surface.equals(surfaceType.name())
                            || (surfaceType != AlbumSurface.Metallic && article.surface.equals("!Metallic")))) {
                        return article;
                    }
                }
            }
        }
        return null;
    }
}
