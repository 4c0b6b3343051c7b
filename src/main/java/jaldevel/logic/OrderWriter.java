/*
 * Builds an XML description of an order in memory, writes it and the rendered data of each order
 * image into a ZIP file, and can then upload that archive. The public archiveAndSendOrder hands
 * any failure to an ExceptionListener and delegates to the private overload, which names the
 * archive through the abstract getNameForOrder, writes the XML entry first and then one entry per
 * image. The doc field is shared by createXMLforOrder and the add and append helpers, so those
 * helpers work only after createXMLforOrder has created the document. Subclasses change the output
 * through protected hooks for names, numbering, ordering, image selection and extra detail
 * elements. cancel() may run on another thread and stops the copy loop and a running upload.
 */
package jaldevel.logic;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdesktop.swingx.event.ProgressEvent;
import org.jdesktop.swingx.event.ProgressListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Storage;
import jaldevel.utils.TransferUtils;
import jaldevel.utils.file.FileUtils;
import jaldevel.utils.file.sync.SafeFileOutputStream;

/**
 * Class for writing orders in ZIP files
 */
public abstract class OrderWriter
{
    private final String ORDER_DATA_EXT = ".xml";
    private final String IMAGE_FILE_EXT = ".jpg";
    private final String ARCHIVE_EXT = ".zip";

    protected Order order;

    private Document doc;

    protected UserInfo userInfo;
    /**
     * Lock for isCancelled; only cancel() writes the flag and only ever sets it to true, so a
     * cancelled writer stays cancelled.
     */
    private final Object syncCancel = new Object();
    private volatile boolean isCancelled;
    /**
     * Set just before the upload starts, so that cancel() on another thread can abort it; null
     * until then.
     */
    private volatile TransferUtils transfer;

    public OrderWriter(Order order)
    {
        this.order = order;
        // The user info is read once from Storage here and used for the User element and for image
        // file names.
        userInfo = Storage.getInstance().getUserInfo();
    }

    public boolean isCancelled()
    {
        synchronized (syncCancel)
        {
            return isCancelled;
        }
    }

    /**
     * The flag is set before the transfer is aborted, so a copy loop or upload check that runs
     * afterwards sees it.
     */
    public void cancel()
    {
        synchronized (syncCancel)
        {
            isCancelled = true;
        }

        if (transfer != null)
        {
            transfer.cancelFileTransfer();
        }
    }

    /**
     * Formats the current local time with the given pattern; for the order Timestamp the pattern
     * gives six space-separated fields from year down to second.
     */
    private static String getDateTime(String dateFormat)
    {
        // Timestamp auf Aktuelle Zeit setzen
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(cal.getTime());
    }

    /**
     * Builds the whole order XML in memory. The children of Order are Details, User, Customer,
     * Notes and Images, in that order. Any exception is logged and rethrown as a RuntimeException.
     */
    private byte[] createXMLforOrder()
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A fresh document replaces any earlier one on each call, and the add helpers below
            // append to it.
            doc = db.newDocument();

            // add root node
            Element root = doc.createElement("Order"); 
            doc.appendChild(root);

            addOrderDetails(root); // zusätzl. Infos zur Bestellung
            addUserDetails(root); // Info zum Fotografen
            addClientInfo(root);

            Element imageRoot = doc.createElement("Images");
            root.appendChild(imageRoot);
            ArrayList<OrderImage> images = getImagesToWrite();
            // Sorted with the same comparator as the ZIP loop, so the Image elements appear in the
            // same order as the image entries in the archive.
            Collections.sort(images, getComparator());

            for (int i = 0; i < images.size(); i++)
            {
                addImageDetails(imageRoot, images.get(i));
            }

            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width to two spaces; the key is a transformer-specific output
            // property next to the standard INDENT flag.
            serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            DOMSource source = new DOMSource(doc);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outputStream);
            serializer.transform(source, result);
            return outputStream.toByteArray();
        }
        catch(Exception ex)
        {
            Logger.getLogger(OrderWriter.class.getName()).log(Level.SEVERE, null, ex);
            // Any failure while building or serializing comes out unchecked; in
            // archiveAndSendOrder it passes through the cleanup block to the ExceptionListener.
            throw new RuntimeException(ex);
        }
    }

    private void addOrderDetails(Element parent)
    {
        Element details = doc.createElement("Details");
        append(details, "Version", Storage.versionString());
        append(details, "Number", order.getOrderNumber());
        append(details, "Timestamp", getDateTime("yyyy MM dd HH mm ss"));
        append(details, "Product", order.getOrderProperties().getProduct().getExportName());
        append(details, "Surface", order.getOrderProperties().getSurface().name());
        append(details, "Images", order.getImagesCount());
        append(details, "Copies", order.getTotalPrints());

        // HashMap iteration order is not fixed, so these extra elements follow the fixed fields in
        // no set order and come before anything addCustomOrderDetails adds.
        HashMap<String, String> ext = extendedOrderDetails();
        for (String key : ext.keySet())
            append(details, key, ext.get(key));

        addCustomOrderDetails(details);
        parent.appendChild(details);
    }

    protected void addCustomOrderDetails(Element details)
    {
    }

    private void addUserDetails(Element parent)
    {
        Element el = doc.createElement("User");

        // append drops null values, so a missing user field leaves out its element instead of
        // writing an empty one.
        append(el, "Number", userInfo.getNumber());
        append(el, "Location", userInfo.getWorkplace());
        append(el, "eMail", userInfo.getEmail());
        append(el, "Name", userInfo.getName());
        append(el, "Company", userInfo.getCompany());
        append(el, "Address", userInfo.getAddress());
        append(el, "City", userInfo.getCity());
        append(el, "Zip", userInfo.getZip());
        append(el, "Country", userInfo.getCountry());
        append(el, "Phone", userInfo.getPhone());

        parent.appendChild(el);
    }

    private void addClientInfo(Element parent)
    {
        Element client = doc.createElement("Customer");
        ClientInfo info = order.getOrderProperties().getClientInfo();
        append(client, "Name", info.getName());
        append(client, "Phone", info.getPhone());
        append(client, "eMail", info.getEmail());
        parent.appendChild(client);

        // Notes is always added, unlike the append-based fields, which are skipped when their
        // value is null.
        Element notes = doc.createElement("Notes");
        notes.setTextContent(order.getOrderProperties().getNotes());
        parent.appendChild(notes);
    }

    private void addImageDetails(Element parent, OrderImage img)
    {
        Element image = doc.createElement("Image");
        parent.appendChild(image);
        Dimension size = img.getPrintSize().getIntegerDim();
        // The flag is true only when the print size and the pixel size have the same orientation;
        // a square on either side gives false. Example: print size 100x150 and image 3000x2000
        // give false, so Width_Cm is 150/10.0 = 15.0 and Height_Cm is 10.0, and the values follow
        // the orientation of the pixels.
        boolean direct = size.width > size.height && img.getPixelWidth() > img.getPixelHeight()||
                         size.width < size.height && img.getPixelWidth() < img.getPixelHeight();
        PrintFormat pf = img.getFormat();

        append(image, "File", getNameForImage(img) + IMAGE_FILE_EXT);
        append(image, "Original", img.getImageName());
        append(image, "Format", pf);
        append(image, "Artickel", img.getArtikel());
        append(image, "Copies", img.getNumCopies());
        append(image, "DPI", img.getDPI());
        append(image, "Width_Cm", (direct ? size.width : size.height) / 10.0);
        append(image, "Height_Cm", (direct ? size.height : size.width) / 10.0);
        append(image, "Width", img.getPixelWidth());
        append(image, "Height", img.getPixelHeight());
        append(image, "ICC", img.getProfileName());

        HashMap<String, String> ext = extendedImageDetails(img);
        for (String key : ext.keySet())
            append(image, key, ext.get(key));

        // The number attribute comes from the getImageNumber hook, while getNameForImage calls
        // img.getImageNumber() directly, so an override changes the attribute and the sort order
        // but not the file name.
        image.setAttribute("number", Integer.toString(getImageNumber(img)));
    }

    protected int getImageNumber(OrderImage img)
    {
        return img.getImageNumber();
    }

    protected Comparator<OrderImage> getComparator()
    {
        return new Comparator<OrderImage>() 
        {
            @Override
            public int compare(OrderImage o1, OrderImage o2)
            {
                // Sorts in ascending order of the number that getImageNumber returns.
                return Integer.signum(getImageNumber(o1) - getImageNumber(o2));
            }
        };
    }

    /**
     * A null value adds no element; any other value is written through its toString, so a
     * PrintFormat gives its display name and a Double such as 15.0 gives "15.0".
     */
    protected void append(Element parent, String name, Object value)
    {
        if (value != null)
        {
            Element node = doc.createElement(name);
            node.setTextContent(value.toString());
            parent.appendChild(node);
        }
    }

    protected String getNameForImage(OrderImage img)
    {
        // Joins characters 3 to 5 of the user number and of the order's toString, then the image
        // number and the copy count, each padded to three digits; image 7 with 2 copies ends in
        // "_007A_cpy002". Both strings must have at least six characters, or substring throws.
        return String.format("%1$s%2$s_%3$03dA_cpy%4$03d",
            userInfo.getNumber().substring(3, 6),
            order.toString().substring(3, 6),
            img.getImageNumber(),
            img.getNumCopies());
    }

    protected abstract String getNameForOrder();

    protected HashMap<String, String> extendedImageDetails(OrderImage img)
    {
        return new HashMap<>();
    }

    protected HashMap<String, String> extendedOrderDetails()
    {
        return new HashMap<>();
    }

    /**
     * Gives only the total for the ZIP progress range and can be overridden apart from
     * getImagesToWrite, which picks the entries that are actually written.
     */
    protected int getImagesCount()
    {
        return order.getImagesCount();
    }

    protected ArrayList<OrderImage> getImagesToWrite()
    {
        return order.getAssignedImages();
    }

    /**
     * Failures from archiving and upload go to exceptionListener instead of the caller, so it must
     * not be null.
     */
    public void archiveAndSendOrder(String targetPath, ProgressListener zipProgressListener, ProgressListener ftpProgressListener, ExceptionListener exceptionListener)
    {
        try
        {
            archiveAndSendOrder(targetPath, zipProgressListener, ftpProgressListener);
        }
        catch (Exception ex)
        {
            exceptionListener.handleException(ex);
        }
    }

    private void archiveAndSendOrder(String targetPath, ProgressListener zipProgressListener, ProgressListener ftpProgressListener) throws Exception
    {
        System.gc();

        String orderName = getNameForOrder();

        String zipName = orderName + ARCHIVE_EXT;
        // With no targetPath the archive goes into the order's folder, and the cleanup block
        // deletes it afterwards, so in that case it exists only for the upload.
        String fileName = FileUtils.combine((targetPath == null) ? order.getOrderFolder() : targetPath, zipName);
        SafeFileOutputStream outStream = null;
        ZipOutputStream zipStream = null;

        try
        {
            // The range is 0 to getImagesCount(); each image reports progress twice, with its
            // index before the copy and its index plus one after it.
            zipProgressListener.progressStarted(new ProgressEvent(zipName, 0, getImagesCount()));

            outStream = new SafeFileOutputStream(fileName);
            zipStream = new ZipOutputStream(outStream);
            // Level 1 is the fastest deflate setting, with the least compression.
            zipStream.setLevel(1); // speed...

            // The XML is built after the file is opened, so a failure here leaves a partial file
            // behind, and it is deleted only when the writer is cancelled or targetPath is null.
            byte[] xmlData = createXMLforOrder();

            // Zip create
            ZipEntry zipEntry = new ZipEntry(orderName + ORDER_DATA_EXT);
            zipStream.putNextEntry(zipEntry);
            zipStream.write(xmlData);
            zipStream.closeEntry();

            int imageCount = 0;
            ArrayList<OrderImage> orderImages = getImagesToWrite();
            Collections.sort(orderImages, getComparator());

            // Compression der gewählten Bilder ins Zip-File
            int len;
            byte[] buffer = new byte[128*1024];

            for (OrderImage img : orderImages)
            {
                if (isCancelled())break;

                zipProgressListener.progressIncremented(new ProgressEvent(img.getImageName(), imageCount++));

                // Starts the render of this image; the returned object carries the data stream,
                // which can be null, and any render exception.
                OrderImage.AsyncFinish asyncFinish = img.markFinished(); // asynchroner Render Beginn
                InputStream is = asyncFinish.inputStream;

                // When there is no stream the image gets no ZIP entry, but its exception is still
                // checked below.
                if (is != null)
                {
                    // Sofern die Daten da sind, öffnen wir einen Zip-Eintrag für das Bild
                    zipEntry = new ZipEntry(getNameForImage(img) + IMAGE_FILE_EXT);
                    zipStream.putNextEntry(zipEntry);

                    try
                    {
                        // The flag is checked before each read of up to 128 KiB, so a cancel stops
                        // the copy within one buffer.
                        while (!isCancelled())
                        {
                            len = is.read(buffer);

                            if (len == -1) break;

                            zipStream.write(buffer, 0, len);
                        }
                    }
                    finally
                    {
                        // On cancel the background render is stopped as well; the stream is closed
                        // either way, even when a read or write throws.
                        if (isCancelled()) asyncFinish.cancel();

                        is.close();
                    }

                    // Reached after a cancel too, which leaves a truncated entry, but the cleanup
                    // block then deletes the archive.
                    zipStream.closeEntry();
                }

                System.gc();

                // A render error is raised only after the entry has been closed; it ends the loop
                // and reaches the ExceptionListener.
                if (asyncFinish.exception != null)
                {
                    throw new RuntimeException(asyncFinish.exception);
                }

                zipProgressListener.progressIncremented(new ProgressEvent(img.getImageName(), imageCount));
            }

            // close() writes the zip directory and closes outStream. outStream is set to null so
            // that finally doesn't close it again.
            zipStream.close();
            outStream = null;

            // After a cancel there is no progressEnded and no upload; a cancel that comes after
            // the loop ends is also caught here.
            if (!isCancelled())
            {
                zipProgressListener.progressEnded(new ProgressEvent(zipName));

                if (ftpProgressListener != null)
                {
                    // Stored in the field so cancel() can abort the upload. The flag is checked
                    // again after the store, so a cancel in between is not missed.
                    transfer = new TransferUtils();
                    // The XML bytes are sent along with the archive path.
                    if (!isCancelled()) transfer.sendFileToFTP(fileName, xmlData, ftpProgressListener);
                }
            }
        }
        finally
        {
            try
            {
                // outStream is still non-null only when an exception came before the normal close;
                // the inner finally closes the file even if closing the ZIP stream throws.
                if (outStream != null)
                {
                    try
                    {
                        if (zipStream != null) zipStream.close();
                    }
                    finally
                    {
                        outStream.close();
                    }
                }
            }
            catch (IOException ex)
            {
                Logger.getLogger(OrderWriter.class.getName()).log(Level.SEVERE, null, ex);
            }

            // The archive is deleted when the writer was cancelled or when it was written to the
            // order folder for upload only.
            if (isCancelled() || (targetPath == null)) new File(fileName).delete();

            System.gc();
        }
    }
}
