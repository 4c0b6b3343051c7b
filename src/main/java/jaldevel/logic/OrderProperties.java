/*
 * Base class for the settings that one product's order carries: number of copies, client info,
 * notes, a correction flag and the chosen print format. Subclasses supply the product, its
 * surfaces, and the controller and writer for an order, and may override the hooks, which do
 * nothing here. The format is persisted only by name, and getFormat resolves that name against the
 * product's formats from Storage. initImage, updateImageSurfaces and fixArtikel push these
 * settings into the order's images.
 */
package jaldevel.logic;

import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Storage;

public abstract class OrderProperties implements Cloneable {
    private int numCopies;
    private ClientInfo clientInfo = new ClientInfo();
    private String notes;
    private boolean correction = false;
    private String formatName;
    /**
     * Transient, so it is null after loading until getFormat looks up formatName again.
     */
    private transient PrintFormat format;
    
    public abstract EditingController createController(Order order);
    public abstract OrderWriter createWriter(Order order);
    
    public abstract Product getProduct();
    public abstract Enum getSurface();
    public abstract void setSurface(Enum surface);
    public abstract Object[] getSurfaces();
    
    public OrderProperties(){
        numCopies = 1;
    }

    void initCompleted() {
        // Stores only the name; format stays null until getFormat or setFormat fills it.
        formatName = getDefaultFormat().name;
    }
    
    void updateImageSurfaces(Order order) {
        Enum surface = getSurface();
        
        for(OrderImage image : order.getAllImages()){
            image.setSurface(surface);
            imageSurfaceUpdated(image);
        }
    }
    
    public boolean isMultisurface() {
        return false;
    }
    
    public void onOrderCreated(Order order) {
    }
    
    public void onOrderLoaded(Order order) {
    }
    
    public void onOrderSaved(Order order) {
    }

    @Override
    public OrderProperties clone() {
        try {
            return (OrderProperties) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Correction and the format are kept; only client info, notes and copies go back to their
     * defaults.
     */
    public OrderProperties reset() {
        clientInfo = new ClientInfo();
        notes = null;
        numCopies = 1;
        return this;
    }

    public PrintFormat getDefaultFormat() {
        // Returns the first format that is neither free nor custom, otherwise the first one; an
        // empty array throws ArrayIndexOutOfBoundsException.
        for(PrintFormat fmt : getFormats()) {
            if(!fmt.isFree() && !fmt.isCustom())
                return fmt;
        }
        return getFormats()[0];
    }

    /**
     * Caches the first format whose name matches; when none matches, for example after
     * setFormat(null), it returns null and scans again on the next call.
     */
    public PrintFormat getFormat() {
        if(format==null){
            for(PrintFormat fmt : getFormats()) {
                if(fmt.name.equals(formatName)) {
                    format = fmt;
                    break;
                }
            }
        }
        return format;
    }
    
    public void setFormat(PrintFormat format){
        this.format = format;
        formatName = format==null ? null : format.name;
    }

    public String getProductName() {
        return getProduct().toString();
    }
    
    public PrintFormat[] getFormats() {
        return Storage.getInstance().getFormats(getProductId());
    }
    
    public String getProductId() {
        return getProduct().name();
    }
    
    public int getNumCopies() {
        return numCopies;
    }

    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public boolean isCorrection() {
        return correction;
    }

    public void setCorrection(boolean correction) {
        this.correction = correction;
    }

    public void initImage(OrderImage orderImage) {
        orderImage.setNumCopies(numCopies);
        orderImage.setCorrection(correction);
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void imageSurfaceUpdated(OrderImage img){}

    public void initializeController(Order order) {}

    public PrintFormat.OptionRequest createFormatReq(OrderImage img) {
        return new PrintFormat.OptionRequest(img.getSurface(), img.getNumCopies(), null);
    }
    
    /**
     * For an image without an article, takes the format with the same name that yields an article
     * for the image's surface and copies and puts it on the image; when none does, the image stays
     * unchanged.
     */
    protected void fixArtikel(OrderImage img){
        if(!img.hasArtikel() ){
            PrintFormat selectedFormat = img.getFormat();
            PrintFormat.OptionRequest req = createFormatReq(img);

            for(PrintFormat fmt : getFormats()) {
                if(!fmt.name.equals(selectedFormat.name)) continue;
                if(fmt.getArtikel(req) != null){
                    img.setFormat(fmt);
                    break;
                }
            }
        }
    }
}
