/*
 * Keeps the state of every order number in one shared instance, persists those states as XML in
 * the data folder, and loads Order objects on demand from their per-order folders into a cache.
 * Only orderStates and orderNumber reach the state file, because XStream skips the transient and
 * static fields. A non-daemon writer thread drains a queue of orders whose own state must be
 * written, while creating, duplicating and deleting orders rewrite the state file and notify
 * change listeners synchronously. getInstance reads the file once, and shutdown must run before
 * exit so the writer thread stops and cached orders are flushed.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.Order.OrderState;
import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.utils.Storage;
import jaldevel.utils.XMLFactory;
import jaldevel.utils.file.FileUtils;

/**
 * Manages available orders
 */
public final class OrderManager {
    
    /**
     * Full order numbers are workplace * WORKPLACE_OFFSET + counter, e.g. workplace 3 and counter
     * 15 give 30015; a counter above 9999 would run into the workplace digits.
     */
    final static int WORKPLACE_OFFSET = 10000;
    
    private final transient static String STATE_FILE = "OrderManager.xml";
    private transient static OrderManager instance;
    private transient XStream xmlWriter;
    private transient Thread orderStateWriterThread;
    private transient LinkedBlockingQueue<Order> orderStateWriterQueue;
    private transient volatile boolean isShutdown;
    private transient Set<ChangeListener> changeListeners;
    private transient Hashtable<Integer,Order> orderCache;
    /**
     * Maps full order numbers to their state and is the main content of the state file; it is the
     * authority for which orders exist, while orderCache only holds those already loaded.
     */
    private Hashtable<Integer,OrderState> orderStates;
    /**
     * Counter part of the last issued number, without the workplace prefix.
     */
    private int orderNumber = 0;
    
    private OrderManager() {
        orderStates = new Hashtable<Integer,OrderState>();
        init();
    }
    
    // Fix for workplace-offset
    private Object readResolve() {
        // Reduces a stored full number back to its counter, e.g. 30015 becomes 15; exactly 10000
        // is left as it is because the test is strictly greater.
        if(orderNumber>WORKPLACE_OFFSET)
            orderNumber = orderNumber%WORKPLACE_OFFSET;
        
        // The transient members are null after reading the XML, so the cache, listeners, queue and
        // writer thread are rebuilt here.
        init();
        return this;
    }
    
    /**
     * Shared by the constructor and readResolve, so each instance, however it was created, starts
     * its own writer thread.
     */
    private void init() {
        isShutdown = false;
        orderCache = new Hashtable<Integer, Order>();
        changeListeners = new HashSet<ChangeListener>();
        orderStateWriterQueue = new LinkedBlockingQueue<Order>();
        
        orderStateWriterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                orderStateWriter();
            }
        }, "OrderStateWriter");
        // Non-daemon, so the JVM keeps running until orderStateWriter returns, which needs
        // isShutdown or an interrupt.
        orderStateWriterThread.setDaemon(false);
        orderStateWriterThread.start();
    }
    
    /**
     * Clears all system-wide order-information.
     */
    public static void reset() {
        // The old writer is only signalled, not joined, and the new instance starts with no
        // states, so its first saveState overwrites the file.
        if(instance!=null) {
            instance.isShutdown = true;
            instance.orderStateWriterThread.interrupt();
        }
        instance = new OrderManager();
    }
    
    /**
     * Adds a listener that gets notified when order-states change.
     */
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }
    
    /**
     * Removes a previously added ChangeListener
     */
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }
    
    private void fireChangeEvent() {
        ChangeEvent evt = new ChangeEvent(this);
        for(ChangeListener listener : changeListeners)
            listener.stateChanged(evt);
    }
    
    /**
     * Synchronized so the counter increment and the map updates do not interleave with other
     * synchronized calls such as getOrder.
     */
    public synchronized Order startNewOrder(OrderProperties properties){
        
        // Determine a new ordernumber
        int nextNumber = generateNextOrderNumber();
        
        // Start using the new
        Order result = new Order(nextNumber, properties);
        orderStates.put(nextNumber, OrderState.Active);
        saveState();

        orderCache.put(result.getOrderNumber(), result);
        
        fireChangeEvent();
        return result;
    }
    
    private int generateNextOrderNumber() {
        orderNumber++;
        // Example: workplace "3" and a counter going from 14 to 15 give 30015; a workplace that is
        // not numeric throws NumberFormatException after the counter has already advanced.
        return Integer.parseInt(Storage.getInstance().getUserInfo().getWorkplace())*WORKPLACE_OFFSET+orderNumber;
    }
    
    public Order duplicateOrder(Order source) {
        try {
            int nextNumber = generateNextOrderNumber();
            
            // Written now, so the copy holds the source's latest state even while its save is
            // still queued (a new order's folder is only made by that save).
            source.writeOrderState();
            // The copy still carries the source's number in its order.xml, so the loaded order is
            // renumbered and activated below.
            FileUtils.copyFolder(getOrderFolder(source.getOrderNumber()), getOrderFolder(nextNumber));
            // No cache entry exists for the new number, so getOrder loads the order from the
            // copied folder and caches it.
            Order order = getOrder(nextNumber);
            
            orderStates.put(nextNumber, OrderState.Active);
            order.setOrderNumber(nextNumber);
            order.makeActive();
            saveState();
            fireChangeEvent();
            
            return order;
        } catch (IOException ex) {
            Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the counter stays advanced, no state is recorded, and the caller gets the
            // unchanged source.
            return source;
        }
    }
    
    public void deleteOrder(int number) {
        
        if(orderCache.containsKey(number)){
            Order ord = orderCache.get(number);
            if(ord!=null){
                // The pending save is dropped from the queue so the writer does not write this
                // order again, which would recreate its folder.
                ord.stopProcessing();
                orderStateWriterQueue.remove(ord);
            }
        }
        
        orderStates.remove(number);
        orderCache.remove(number);
        ThumbnailManager.getInstance().cancelProcessing();
        // The state file and listeners are updated before the folder is removed, so readers stop
        // seeing the number first.
        saveState();
        fireChangeEvent();
        final String path = getOrderFolder(number);
        new File(path).deleteOnExit(); //ganz genau weiß man nie...
        
        // Physically delete the Order-Folder
        Thread tmp = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.removeDirectory(path);
            }
        });
        tmp.setDaemon(false);
        tmp.start();
    }
    
    private static String getStateFile() {
        return FileUtils.combine(FileUtils.getDataFolder(), STATE_FILE);
    }
    
    /**
     * Any missing file or read error ends in a fresh manager with no states; the "state" alias
     * must match the one saveState uses.
     */
    private static OrderManager readState() {
        InputStreamReader reader = null;
        try {
            XStream xmlReader = new XStream();
            xmlReader.alias("state", OrderState.class);
            File f = new File(getStateFile());

            if(f.exists()) {
                reader = new InputStreamReader(new FileInputStream(f), Charset.forName("UTF-8"));
                return (OrderManager)xmlReader.fromXML(reader);
            }
        }
        catch(Exception ex) {
            Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
            try {
                if(reader!=null)
                    reader.close();
            } catch (Exception ex) {
                Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return new OrderManager();
    }
    
    public List<Order> getOrderList(OrderState state) {
        return getOrderList(state, null);
    }
    
    public List<Order> getOrderList(OrderState state, Product product) {
        List<Order> list = new LinkedList<Order>();
        // Iterates over a copy because getOrder may call deleteOrder, which removes entries from
        // orderStates during the loop. A null state or product matches everything, orders that
        // fail to load are skipped, and the result follows Hashtable order rather than number
        // order.
        for(Map.Entry<Integer, OrderState> entry : new Hashtable<Integer, OrderState>(orderStates).entrySet()) {
            
            if(state==null || state==entry.getValue()) {
                Order ord = getOrder(entry.getKey());
                
                if(ord!=null && (product==null || ord.getOrderProperties().getProduct() == product)) {
                    list.add(ord);
                }
            }
        }
        return list;
    }
    
    public List<Order> getOrderList() {
        return getOrderList(null);
    }
    
    /**
     * Counts Active orders; with a null product nothing is loaded, otherwise each order is loaded,
     * and an unloadable one is deleted and not counted.
     */
    public int getUnsentOrders(Product product) {
        int count = 0;
        
        for(Map.Entry<Integer,OrderState> e : new Hashtable<Integer,OrderState>(orderStates).entrySet()) {
            if(e.getValue()!=OrderState.Active)
                continue;
            if(product==null)
                count++;
            else {
                Order ord = getOrder(e.getKey());
                
                if(ord==null)
                    continue;
                
                if(ord.getOrderProperties().getProduct() == product)
                    count++;
            }
        }
        return count;
    }
    
    /**
     * Prefers the order number the session recorded for this product and otherwise takes the
     * highest number, e.g. among 30014 and 30015 with no session entry, 30015 is returned; null
     * when no Active order matches.
     */
    public Order getLastUnsentOrder(Product product){
        Integer sessionNumber = null;
        SessionInfo session = Storage.getInstance().getSessionInfo();
        
        if(session != null)
            sessionNumber = session.getLastUnsentOrder(product);
       
        List<Order> orderList = getOrderList(OrderState.Active, product);
        
        if(orderList.size() != 0) {
            Order lastOrder = null;
            
            for(Order o : orderList) {
                if(sessionNumber != null && o.getOrderNumber() == sessionNumber){
                    lastOrder = o;
                    break;
                }
                if(lastOrder == null || o.getOrderNumber() > lastOrder.getOrderNumber()) // getOrderNumber liefert Workplace+Ordernumber (z.B. 210002 für Workplace=21 und OrderNumber=2)
                    lastOrder = o;
            }
            return lastOrder; 
        }
        return null;
    }
    
    /**
     * Numbers of zero or less return null. A cached order gets onOrderLoaded again on every
     * lookup, and an order whose loading throws anything is deleted together with its folder,
     * while this lock is held.
     */
    public synchronized Order getOrder(int id) {
        if(id<=0)
            return null;
        
        Order order = orderCache.get(id);
        try {
            if(order==null) {
                order = loadOrder(getOrderFolder(id));
                orderCache.put(id, order);
            }
            else {
                order.getOrderProperties().onOrderLoaded(order);
            }
        }
        catch(Exception ex) {
            Logger logger = Logger.getLogger(OrderManager.class.getName());
            logger.log(Level.SEVERE, null, ex);
            logger.log(Level.SEVERE, "Order cannot be loaded and will be deleted: {0}", id);
            deleteOrder(id);
            order = null;
        }
        return order;
    }
    
    /**
     * Just create an order from an arbitrary folder, doesn't cache the order.
     */
    public synchronized Order loadOrder(String orderFolder) throws IOException {
        Order order = null;
        File orderFile = new File(FileUtils.combine(orderFolder, "order.xml"));
        
        if(!orderFile.exists())
            orderFile = new File(FileUtils.combine(orderFolder, "order.xml.tmp"));

        XStream xStream = XMLFactory.createXStream();
        Order.setupSerializer(xStream);
        
        InputStreamReader reader = new InputStreamReader(new FileInputStream(orderFile), Charset.forName("UTF-8"));
        try {
            order = (Order)xStream.fromXML(reader);
        }
        finally {
            reader.close();
        }
        order.getOrderProperties().onOrderLoaded(order);
        return order;
    }
    
    public OrderState fetchOrderState(int id) {
        // Null for numbers that have no recorded state.
        return orderStates.get(id);
    }
    
    public void saveOrderState(int id, OrderState orderState) {
        orderStates.put(id, orderState);
        // Every change rewrites the whole state file.
        saveState();
    }

    public static String getOrderFolder(int id) {
        // E.g. order 30015 lives in the folder "30015" under the "Orders" data subfolder.
        return FileUtils.combine(FileUtils.getDataSubFolder("Orders"), Integer.toString(id));
    }
    
    public void shutdown(){
        isShutdown = true;
        // Interrupting ends the writer's wait. Once it has stopped, cached orders are saved
        // directly here rather than through the queue.
        orderStateWriterThread.interrupt();
        try {
            // After the join the writer no longer runs, so the direct writes below do not overlap
            // it; the loop writes every cached order, whether or not it was still queued.
            orderStateWriterThread.join();
        } catch (InterruptedException ex) {
            Logger.getLogger(OrderManager.class.getName()).log(Level.WARNING, null, ex);
        }
        
        // Save state of cached orders
        for(Order ord: orderCache.values()) {
            try {
                ord.writeOrderState();
            } catch (IOException ex) {
                Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        saveState();
    }
    
    /**
     * Only the lazy creation of the shared XStream is locked; the whole file is then rewritten
     * from this manager, and errors are only logged.
     */
    private void saveState() {
        synchronized(this) {
            if(xmlWriter == null) {
                xmlWriter = new XStream();
                xmlWriter.alias("state", OrderState.class);
            }
        }
        
        FileWriter writer = null;
        try {
            writer = new FileWriter(getStateFile());
            xmlWriter.toXML(this, writer);
        }
	catch(Exception ex) {
            Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally {
            try {
                if(writer!=null)
                    writer.close();
            } catch (Exception ex) {
                Logger.getLogger(OrderManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    void enqueueOrderSaveState(Order order) {
        // The contains check keeps at most one pending entry per order, compared with equals.
        if(!orderStateWriterQueue.contains(order))
            orderStateWriterQueue.add(order);
    }
    
    /**
     * Returns when the queue is empty and isShutdown is set, when an interrupt arrives during the
     * pause with the queue empty, or when take is interrupted. A failing write is logged and the
     * loop goes on.
     */
    private void orderStateWriter() {
        while(true) {
            if(orderStateWriterQueue.isEmpty()) {
                if(isShutdown)
                    return;
                try {
                    // After the pause the loop falls through to take, which blocks until an order
                    // arrives or the thread is interrupted, so stopping relies on the interrupt
                    // from shutdown or reset.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    if(orderStateWriterQueue.isEmpty())
                        return;
                }
            }
                
            try {
                Order order = orderStateWriterQueue.take();
                try {
                    order.writeOrderState();
                } catch (Throwable ex) {
                    Logger.getLogger(ThumbnailManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
    
    /**
     * Synchronized so the state file is read only once, even when several threads ask first.
     */
    public static synchronized OrderManager getInstance() {
        if(instance==null)
            instance = readState();
        return instance;
    }
}
