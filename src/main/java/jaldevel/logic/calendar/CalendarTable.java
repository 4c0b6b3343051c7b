/*
 * Lays out the days of a date window as a grid of number cells on a calendar page, either with a
 * separate strip of weekday labels or with a label beside each number. A quick-setup preset
 * (Table, Line, LabelsOnly) writes the grid fields directly in doQuickSetup, which then realigns
 * text, resizes to the preferred size and fits the table into its parent. Resizing through setSize
 * can itself switch the preset based on the aspect ratio. paint derives the first and last dates
 * from the page date and the two offsets, then walks the cells, giving each to a label painter or
 * a date painter. Changes to either offset trigger a repaint through listeners that are installed
 * at construction and again after deserialization.
 */
package jaldevel.logic.calendar;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Pair;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.LabelStyle;
import jaldevel.utils.ResMan;

/**
 * Im Calendar können eine oder mehrere Tabellen untergebracht werden, die die Tage
 * eines bestimmten Zeitfensters anzeigen.
 * 
 * KANN NUR ZUM KALENDER GEHÖREN!
 */
public class CalendarTable extends AlbumElement{
 
    /**
     * Keys into the colors map; getColor falls back to getDefaultColor when no color is stored for
     * a key.
     */
    public static enum ColorOption{
        Normal,
        Weekend,
        Holidays,
        Other;
        
        public Color getDefaultColor(){
            switch(this){
                case Normal: return Color.BLACK;
                case Weekend: return Color.RED;
                case Holidays: return Color.RED;
                case Other: return Color.LIGHT_GRAY;
                default: return Color.BLACK;
            }
        }
    }
    
    /**
     * Any value other than Custom lets doQuickSetup overwrite columns, rows, the start flags and
     * labelsForDates; Custom makes doQuickSetup return at once.
     */
    public static enum QuickSetupOption{
        /**
         * Keine Konfigurationshilfe aktiviert, der Nutzer macht alles selbst.
         */
        Custom,
        /**
         * Stellt eine Kachel dar mit einer Reihe von Überschriften für Wochentage.
         */
        Table,
        /**
         * Stellt eine horizontale oder vertikale Reihe von Tagen eines Monats dar,
         * die Wochentag-Labels stehen dabei neben den Zahlen.
         */
        Line,
        /**
         * Das Gitter ist reduziert auf eine einzige Reihe und es werden nur Labels angezeigt.
         */
         LabelsOnly;
    }
    
    //****TEIL 1: PERSISTENTE FELDER****
    private QuickSetupOption quickSetup = QuickSetupOption.Table;
    /**
     * columns and rows count label cells too when labels form their own strip: the Table preset's
     * 7 rows are 1 label row plus 6 week rows.
     */
    private int columns = 7;
    private int rows = 7;
    /**
     * startOffset is applied to the page date in getStartDate; rangeOffset is applied to that
     * start date in paint to get the exclusive end of the window.
     */
    private final CalendarOffset startOffset = new CalendarOffset();
    private final CalendarOffset rangeOffset = new CalendarOffset(Offset.Month,1);
    /**
     * The styles are final and created in the constructor, so copyFrom copies settings into them
     * with inheritChanges instead of replacing them.
     */
    private final LabelStyle styleNumbers;
    private final LabelStyle styleLabels;
    /**
     * Holds only colors set explicitly; absent keys use ColorOption defaults.
     */
    private EnumMap<ColorOption,Color> colors = new EnumMap<>(ColorOption.class);
    //Ob das Startdatum auf den Monats- bzw. Wochenanfang gesetzt wird
    private boolean startMonth = true;
    /**
     * With startWeek, paint starts on the first day of the week, so trailing days of the previous
     * month fill the first date cells.
     */
    private boolean startWeek = true;
    //Ob die Tage ausserhalb des Zeitfensters gezeichnet werden
    private boolean drawOutside = false;
    //Richtung der Reihe: true: Vertical, false: Horizontal
    private boolean isTopBottom = false;
    //Ob die Wochentag-Labels gezeichnet werden
    private boolean drawLabels = true;
    //Ob man auf die Symbole oder die vollen Namen zurückgreift
    private boolean labelsFull = false;
    //True, wenn die Labels der Wochentagen neben den Zahlen anstatt am Anfang stehen
    private boolean labelsForDates = false;
    //Gibt an, wo sich die Labels befinden.
    private Border labelsPosition = Border.Top;
    /**
     * When true, DatePainter outlines each drawn date cell in black.
     */
    private boolean drawBorders = false;
    /**
     * Enables the warning icon in paint when not all dates of the window got a cell; doQuickSetup
     * turns it off for LabelsOnly.
     */
    private boolean showOverflowWarning = true;

    /**
     * Passing null skips copyFrom, so a new table keeps the field defaults.
     */
    public CalendarTable(){
        this(null);
    }
    
    /**
     * The styles and offset listeners must exist before copyFrom runs, because copyFrom writes
     * into the styles and offsets.
     */
    public CalendarTable(CalendarTable source){
        this.styleNumbers = getDefaultStyle();
        this.styleLabels = getDefaultStyle();
        initChangeListeners();
        if (source != null)this.copyFrom(source);
    }
    
    /**
     * Java serialization hook run after deserialization; it installs the offset listeners again so
     * the restored table still repaints when an offset changes.
     */
    private Object readResolve(){
        initChangeListeners();
        return this;
    }

    /**
     * One listener serves both offsets and only calls refresh, so any offset property change leads
     * to a repaint.
     */
    private void initChangeListeners() {
        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                refresh();
            }
        };
        startOffset.addPropertyChangeListener(listener);
        rangeOffset.addPropertyChangeListener(listener);
    }
          
    @Override
    protected void copyFrom(AlbumElement e) {
        // quickSetup is forced to Custom before the setters run, because setDrawLabels,
        // setTopBottom and setLabelsFull call doQuickSetup, which would otherwise overwrite the
        // copied columns and rows with preset values.
        super.copyFrom(e); 
        // The cast throws ClassCastException if e is not a CalendarTable.
        CalendarTable s = (CalendarTable)e;
        quickSetup = QuickSetupOption.Custom;
        setColumns(s.getColumns());
        setRows(s.getRows());
        this.startOffset.copyFrom(s.getStartOffset());
        this.rangeOffset.copyFrom(s.getRangeOffset());
        this.setStartMonth(s.isStartMonth());
        this.setStartWeek(s.isStartWeek());
        this.setDrawOutside(s.isDrawOutside());
        this.setTopBottom(s.isTopBottom());
        this.setDrawLabels(s.isDrawLabels());
        this.setLabelsFull(s.isLabelsFull());
        this.setLabelsForDates(s.isLabelsForDates());
        this.setLabelsPosition(s.getLabelsPosition());
        this.styleNumbers.inheritChanges(s.styleNumbers);
        this.styleLabels.inheritChanges(s.styleLabels);
        //Wir "clonen" die Farben
        this.colors.clear();
        // Entries are copied one by one, so the two tables never share the same map object.
        for (ColorOption key : s.colors.keySet()){
            this.colors.put(key, s.colors.get(key));
        }
        this.showOverflowWarning = s.showOverflowWarning;
        // The source's preset is restored only after all fields are copied and without running
        // doQuickSetup, so the copied grid stays as it is.
        quickSetup = s.getQuickSetup();
    }
    
    @Override
    public boolean canMaintainAspect() {
        return false;
    }

    @Override
    public boolean canRestoreDefaultSize() {
        return true;
    }

    //Setzt die Transformation der Styles zurück und wendet die Schnelleinstellung erneut an
    @Override
    public void restoreDefaultSize() {
        // The style transforms hold the font scaling built up by content-aware setSize. For a
        // Custom table, doQuickSetup returns at once, so only this reset takes effect.
        styleNumbers.resetTransform();
        styleLabels.resetTransform();
        doQuickSetup();
    }
    
    /**
     * Setzt die einzelnen Grid-Properties entsprechend der gewählten Schnelleinstellung.
     * Der Style bleibt unangetastet.
     */
    public void doQuickSetup(){
        // Custom tables are never resized or realigned here.
        if (isCustomSetup()) return;
        
        switch (quickSetup){
            case Table:
                startWeek = true;
                startMonth = true;
                labelsForDates = false;
                columns = 7;
                // labelsForDates was just set false, so rows is 7 with labels and 6 without. Six
                // week rows cover any month: 31 days starting on the seventh weekday need 6 + 31 =
                // 37 of 42 cells.
                rows = drawLabels && !labelsForDates ? 7 : 6;
                rangeOffset.setOffset(Offset.Month);
                rangeOffset.setStep(1);
                break;
            case Line:
                startWeek = false;
                startMonth = true;
                labelsForDates = true;
                columns = 31;
                // labelsForDates is true here, so the condition is always false and rows is 1; 31
                // columns fit the longest month.
                rows = drawLabels && !labelsForDates ? 2 : 1;
                rangeOffset.setOffset(Offset.Month);
                rangeOffset.setStep(1);
                break;
            // rangeOffset is left unchanged. The single row is taken up by labels, so the date
            // painter gets no cells, which is why the overflow warning is switched off below.
            case LabelsOnly:
                startWeek = true;
                startMonth = false;
                labelsForDates = false;
                columns = 7;
                rows = 1;
                drawLabels = true;
                break;
        }
        
        //Damit die Labels immer auf der selben Achse liegen wie die rows/columns
        if (drawLabels && labelsPosition.isXAxis() != isTopBottom){
            labelsPosition = labelsPosition.getAnotherAxis();
        }
        //Bei vertikalen Reihen vertauschen wir die Anzahl von Spalten und Reihen
        if (isTopBottom){
            int tmp=rows;
            rows=columns;columns=tmp;
        }
        //Bei reinen Labels gibt es keine Überlauf-Warnung
        showOverflowWarning = this.quickSetup != QuickSetupOption.LabelsOnly;
        this.autoSetTextAlignment();
        // Calls the superclass setSize so that autoSelectBestFit is not run on the preferred size,
        // which could pick another preset. fitToPage then shrinks and moves the table into its
        // parent.
        super.setSize(getPreferredSize());      
        fitToPage();
        refresh();
        // doQuickSetup writes fields directly rather than through setters, so a bound view is told
        // here to reread them.
        if (refreshBindingListener != null) refreshBindingListener.actionPerformed(new ActionEvent(this, 0, null));
    }
    
    /**
     * Numbers and labels both start with horizontal and vertical alignment -1; for Table and Line,
     * autoSetTextAlignment overwrites this.
     */
    private LabelStyle getDefaultStyle(){
        LabelStyle res = new LabelStyle(true);
        res.setHAlign(-1);
        res.setVAlign(-1);
        return res;  
    }
    
    /**
     * A key mapped to null through setColor also falls back to the default, because get returns
     * null for it.
     */
    public Color getColor(ColorOption key){
        Color col = colors.get(key);
        if (col == null) return key.getDefaultColor();
        else return col;
    }
    public void setColor(ColorOption key, Color color){
        colors.put(key, color);
    }
    
    /**
     * The page is cached once found. While the table is not inside a CalendarPage, the lookup
     * repeats on every call. The field is transient, so it is looked up again after
     * deserialization.
     */
    private transient CalendarPage calendarPage;
    private CalendarPage getCalendarPage(){
        if (calendarPage == null && this.getTopmostContainer() instanceof CalendarPage){
            calendarPage = (CalendarPage)this.getTopmostContainer();
        }
        return calendarPage;
    }
    
    public SimpleDate getStartDate() {
        CalendarPage page = getCalendarPage();
        // Without a page, the offset is applied to a freshly created SimpleDate instead of the
        // page date.
        return startOffset.applyTo(page != null ? getCalendarPage().getCalendarDate() : new SimpleDate());
    }

    /**
     * Requires the table to sit in a CalendarPage. Of the callers, only getPreferredLabelCellSize
     * checks this beforehand; painting and the painters rely on it.
     */
    private CalendarOrderProperties getOrderProp(){
        return getCalendarPage().getOrderProperties();
    }
    
    /**
     * Example: 200 by 15 mm gives an aspect of 13.3, so horizontal Line; 100 by 80 mm gives 1.25,
     * so Table. Aspects between 2.5 and 10, or between 1/7 and 0.8, keep the current preset.
     * setQuickSetup reruns the preset only if something actually changes.
     */
    private void autoSelectBestFit(float width, float height){
        //Automatische Auswahl zwischen Tabelle und Reihe, nur bei Table/Line
        if (this.getQuickSetup() != QuickSetupOption.Line && this.getQuickSetup() != QuickSetupOption.Table) return;
                
        //Unter 1cm wird nicht automatisch umgeschaltet
        float minSize = mmToUnits(10);
        // Stops tiny sizes, which occur during interactive resizing, from flipping the preset.
        if (width < minSize || height < minSize) return;
        
        float aspect = width / height;
        
        //Sehr breit: horizontale Reihe
        if (aspect > 10f){
            this.setQuickSetup(QuickSetupOption.Line,false);
        } 
        //Sehr hoch: vertikale Reihe
        else if (aspect < 1f/7f){
            this.setQuickSetup(QuickSetupOption.Line,true);
        }
        //Annähernd quadratisch: Tabelle
        else if (aspect > 0.8f && aspect < 2.5f)  {
            this.setQuickSetup(QuickSetupOption.Table);
        }
    }
    
    /**
     * Automatische Ausrichtung der Zahlen und Labels, Schlüssel:
     * (isTopBottom, Labels auf der größeren Seite).
     * Wert: (Zahlen h/v, Labels h/v).
     */
    private static transient Map<IntPair, Quartet> AutoAlignMap = new HashMap<>();
    static{
        int C=0;
        int R=-1;
        int L=1;
        int B=-1;
        int T=1;
        AutoAlignMap.put(new IntPair(0,0),new Quartet(R,R,R,T));
        AutoAlignMap.put(new IntPair(0,1),new Quartet(R,L,R,B));
        AutoAlignMap.put(new IntPair(1,0),new Quartet(R,C,L,C));
        AutoAlignMap.put(new IntPair(1,1),new Quartet(R,C,R,C));
    }
    private void autoSetTextAlignment() {
        // Only Table and Line get automatic alignment. Example: horizontal with isGreater false
        // looks up (0,0), setting numbers to (-1,-1) and labels to (-1,1).
        if (this.getQuickSetup() != QuickSetupOption.Line && this.getQuickSetup() != QuickSetupOption.Table) return;
        int key1 = isTopBottom()  ?1:0;
        int key2 = getLabelsPosition().isGreater()  ?1:0;                
        Quartet result = AutoAlignMap.get(new IntPair(key1, key2));
        styleNumbers.setAlign(result.First.First, result.First.Second);
        styleLabels.setAlign(result.Second.First, result.Second.Second);
    }
    
    //Setzt Größe UND Position neu mit dem Ziel, dass die Tabelle in die Seite passt.
    private void fitToPage(){   
        //Ohne Parent gibt es nichts anzupassen
        if (this.getParent() == null) return; 
        // The current location is used as the table's centre, as the edge checks below show (x ±
        // width/2).
        DimensionF dim = getPreferredSize();
        float width = dim.width;
        float height = dim.height;
        float x = this.getX();
        float y = this.getY();
        
        // Example: parent width 100, preferred width 150 gives scale 0.67; both dimensions shrink
        // so the aspect is kept, and x jumps to the parent origin. The height check below uses the
        // already reduced height.
        double scale = getParent().getWidth() / width;
        //Breiter als der Parent: verkleinern
        if (scale < 1.0){
            width *=scale;
            height *= scale;
            x = getParent().getOriginX();
        } 
        scale = getParent().getHeight() / height;
        //Höher als der Parent: verkleinern
        if (scale < 1.0){
            width *=scale;
            height *= scale;
            y = getParent().getOriginY();
        } 
        // Content-aware sizing also scales the fonts to the reduced size.
        this.setSize(width, height, true);
                
        float d;
        
        //Hinter dem rechten Rand > Verschiebe nach links
        d = x + this.getWidth() / 2 - getParent().getWidth();
        // Example: parent width 100, table width 40, x 90 gives d = 90 + 20 - 100 = 10, so x
        // becomes 80.
        if (d > 0) x -= d;
        //Hinter dem unteren Rand > Verschiebe nach oben
        d = y + this.getHeight() / 2 - getParent().getHeight();
        if (d > 0) y -= d;
        //Vor dem linken Rand > Verschiebe nach rechts
        d = x - this.getWidth() / 2;
        // The left and top checks run last, so if the table were still larger than the parent, its
        // left and top edges would win.
        if (d < 0) x -= d;
        //Vor dem oberen Rand > Verschiebe nach unten
        d = y - this.getHeight() / 2;
        if (d < 0) y -= d;
        this.setLocation(x, y);
    }
    
    // <editor-fold defaultstate="collapsed" desc="Setter mit Automatik">
    @Override
    public boolean setSize(float width, float height) {
        //Wählt je nach Seitenverhältnis automatisch die passende Schnelleinstellung
        autoSelectBestFit(width, height);
        // If autoSelectBestFit switches the preset, doQuickSetup first resizes to the preferred
        // size; the requested size is then applied on top of that.
        return super.setSize(width, height);
    }

    @Override
    protected boolean setSize(float width, float height, boolean isContentAware) {
        // Without content awareness, this goes through the public setSize, which still runs the
        // automatic preset choice.
        if (!isContentAware){            
            return setSize(width, height);
        } else {
            //Merke dir die alten bevorzugten Abmessungen, um danach die Schrift
            //im Verhältnis zur neuen Größe zu skalieren.
            DimensionF sz = getPreferredSize();
            // The preferred size is read before autoSelectBestFit, because a preset change alters
            // it.
            float oldWidth = sz.getWidth();
            float oldHeight = sz.getHeight();
            autoSelectBestFit(width, height);
            // If the superclass rejects the size, the styles stay unscaled.
            if (!super.setSize(width, height)){
                return false;
            } 
            //Wir halten uns an den kleineren Faktor von Breiten- und Höhenänderung.
            if (oldWidth != 0 && oldHeight != 0){
                // Example: old preferred size 100 by 50, new size 150 by 60 gives sx 1.5 and sy
                // 1.2, so both fonts scale by 1.2 in both directions.
                double sx = getWidth() / oldWidth;
                double sy = getHeight() / oldHeight;
                sx = Math.min(sx, sy);
                styleNumbers.transform(sx, sx);
                styleLabels.transform(sx, sx);
            }
            return true;
        }
    }
    // </editor-fold> 
        
    /**
     * Liefert die ideale Grösse für die aktuellen Einstellungen.
     * @return bevorzugte Grösse
     */
    public DimensionF getPreferredSize(){
        //Anzahl der Label-Zellen in Breite und Höhe
        int wLbl = (drawLabels && !labelsForDates) ? isTopBottom?1:columns     : 0;
        // Example, horizontal Table with a label strip at 7 by 7: wLbl 7, hLbl 1, wNum 7, hNum 6.
        // Vertical layout puts one label column of height rows instead.
        int hLbl = (drawLabels && !labelsForDates) ? isTopBottom? rows   :1    : 0;  
        //Anzahl der Zahlen-Zellen in Breite und Höhe
        int wNum = (drawLabels && !labelsForDates && isTopBottom )? columns-1 : columns;
        int hNum = (drawLabels && !labelsForDates && !isTopBottom)? rows-1 : rows;
        // getPreferredNumberCellSize and getPreferredLabelCellSize return new objects, so growing
        // cellNum below changes nothing shared.
        DimensionF cellNum = getPreferredNumberCellSize();     
        DimensionF cellLbl = getPreferredLabelCellSize();
        //Labels neben den Zahlen: jede Zelle enthält beides
        if (drawLabels && labelsForDates){
            // Each cell holds both number and label, so the label cell is added on the axis of
            // labelsPosition. Example: Line gives 31 combined cells in one row.
            cellNum.add(cellLbl, labelsPosition.isYAxis());
            return new DimensionF(wNum * cellNum.getWidth(), hNum * cellNum.getHeight());
        }
        else{
            DimensionF sizeLbl = new DimensionF(wLbl * cellLbl.getWidth(), hLbl * cellLbl.getHeight());
            DimensionF sizeNum = new DimensionF(wNum * cellNum.getWidth(), hNum * cellNum.getHeight());
            //Label-Streifen und Zahlen-Bereich werden aneinander gesetzt.
            return sizeNum.add(sizeLbl, !isTopBottom);
        }
    }
    
    //Grösste bevorzugte Grösse aller Tageszahlen
    private DimensionF getPreferredNumberCellSize(){
        // Tries 1 to 31 and keeps the larger dimensions each time, so the widest day number
        // decides the cell size.
        DimensionF size = new DimensionF(0,0);
        for (int i=1;i<32;i++){
            //size.merge() behält jeweils die größeren Abmessungen
            size.merge(styleNumbers.getPreferredSize(Integer.toString(i)));
        }
        return size;
    }
    
    //Grösste bevorzugte Grösse aller Wochentag-Labels
    private DimensionF getPreferredLabelCellSize(){
        DimensionF size = new DimensionF(0,0);
        //Ohne Kalender-Seite können die Labels nicht ausgelesen werden.
        if (getCalendarPage() == null) return size;
        // The arrays are indexed by weekday numbers 1 to 7; index 0 is never read here.
        String[] labels = labelsFull?getOrderProp().getWeekdays():getOrderProp().getShortWeekdays();
        
        //Wochentage sind von 1 bis 7 nummeriert
        for (int i = 1; i < 8; i++){   
            size.merge(styleLabels.getPreferredSize(labels[i]));     
        }
        return size;
    }
    
    /**
     * paint calls paintCell and then moveNext on whichever painter owns the cell; after the loop,
     * only the date painter's isCompleted is read, for the overflow warning.
     */
    private interface CalendarCellPainter{
        void paintCell(Graphics2D gr, Rectangle2D fullCell, float dpi);
        void moveNext();
        boolean isCompleted();
    }
    
    /**
     * Starts at the weekday of drawFrom, so the first label matches the first date cell when the
     * strip runs along the dates.
     */
    private class LabelPainter implements CalendarCellPainter{
        private int dayOfWeek;
        private String[] labels;
        
        public LabelPainter(SimpleDate drawFrom) {
            dayOfWeek = drawFrom.getDayOfWeek();
            labels = labelsFull?getOrderProp().getWeekdays():getOrderProp().getShortWeekdays();
        }
        
        @Override
        public void paintCell(Graphics2D gr, Rectangle2D fullCell, float dpi) {
            String txt = labels[dayOfWeek];
            boolean isWeekend = getOrderProp().isWeekEnd(dayOfWeek);
            styleLabels.drawString(gr, txt, fullCell, dpi,
                    getColor(isWeekend?ColorOption.Weekend:ColorOption.Normal));
        }

        @Override
        public void moveNext() {
            // Example: 7 becomes 8, and ((8 - 1) % 7) + 1 = 1, wrapping back to the first weekday.
            dayOfWeek++;
            //Wochentage werden von Eins ab nummeriert
            dayOfWeek = ((dayOfWeek-1) % 7)+1;
        }

        @Override
        public boolean isCompleted() {
            // Labels repeat indefinitely, so they never count as unfinished.
            return true;
        }
    }
    
    /**
     * Walks one day per date cell, starting at drawFrom. firstDate to lastDate is the inclusive
     * window; days outside it are painted only when drawOutside is set.
     */
    private class DatePainter implements CalendarCellPainter{
        private SimpleDate date, firstDate, lastDate;
        private DimensionF dateSize;
        private String[] labels;
        
        public DatePainter(SimpleDate drawFrom, SimpleDate first, SimpleDate last) {
            date = drawFrom;
            firstDate = first;
            lastDate = last;
            labels = labelsFull?getOrderProp().getWeekdays():getOrderProp().getShortWeekdays();
        }
        
        @Override
        public void paintCell(Graphics2D gr, Rectangle2D fullCell, float dpi) {
            // Computed once per painter, and so once per paint call, from the bounds of "MM" at
            // the current dpi and capped to the first cell. It is used only to split cells when
            // labels sit beside numbers.
            if (dateSize == null){
                //Wir wollen ein MM als optimale Abmessungen der Zahlen
                Rectangle2D bounds = new TextLayout("MM", styleNumbers.getFont(dpi), gr.getFontRenderContext()).getBounds();
                //Nicht grösser als die Zelle selbst
                dateSize = new DimensionF(
                        (float)Math.min(bounds.getWidth(),  fullCell.getWidth()),
                        (float)Math.min(bounds.getHeight(), fullCell.getHeight()));
            }
            
            boolean isDrawing = true;
            Color color = null;
            // An out-of-range day still consumes its cell through moveNext even when it is not
            // drawn.
            if (date.before(firstDate) || date.after(lastDate)){
                isDrawing = drawOutside;
                color = getColor(ColorOption.Other);
            } else {
                boolean isWeekend = getOrderProp().isWeekEnd(date.getDayOfWeek());
                boolean isHoliday = getOrderProp().isHoliday(date) != null;
                // Holidays take precedence over weekends: a holiday on a weekend day gets the
                // Holidays color.
                color = getColor(isHoliday?ColorOption.Holidays:isWeekend?ColorOption.Weekend:ColorOption.Normal);
            }
            
            if (isDrawing){
                Rectangle2D dateCell;
                Rectangle2D labelCell;
                // The cell is split only when labels sit beside the numbers; otherwise the number
                // gets the whole cell.
                if (drawLabels && labelsForDates){
                    dateCell = new Rectangle2D.Float();
                    labelCell = new Rectangle2D.Float();
                    splitCell(fullCell, dateSize, labelsPosition, dateCell, labelCell);
                } else{
                    dateCell = fullCell;
                    labelCell = null;
                }
                
                //1. Schreibe immer die Tageszahl
                String text = Integer.toString(date.getDayOfMonth());
                styleNumbers.drawString(gr, text, dateCell, dpi, color);
                
                //2. Optional das Wochentag-Label
                if (labelCell != null){
                    // The label uses the same color as the number, so weekend and holiday coloring
                    // applies to both.
                    styleLabels.drawString(gr, labels[date.getDayOfWeek()], labelCell, dpi, color);
                }
                
                //3. Optional den Zellrahmen
                if (drawBorders) {
                    gr.setColor(Color.BLACK);
                    gr.draw(fullCell);
                }
            }
        }

        @Override
        public void moveNext() {
            date = date.nextDay();
        }

        @Override
        public boolean isCompleted() {
            // Becomes true once every in-range date has had a cell; an undersized grid leaves it
            // false.
            return date.after(lastDate);
        }
    }
    
    /**
     * The main part gets mainSize along the split axis on the side opposite the label; the other
     * part gets the rest. Example: full x 0, width 50, main width 20, pos Left gives main x 30,
     * width 20, and other x 0, width 30. Results are written into the rectangles the caller
     * provides.
     */
    private static void splitCell(Rectangle2D full, DimensionF mainSize, Border pos, Rectangle2D main, Rectangle2D other){
        if (pos == Border.Left || pos == Border.Right){
            double mainWidth = mainSize.getWidth();
            main.setRect(
                    pos == Border.Right ? full.getX() : full.getX() + full.getWidth() - mainWidth, 
                    full.getY(),
                    mainWidth,
                    full.getHeight());
            other.setRect(
                    pos == Border.Left ? full.getX() : full.getX() + mainWidth, 
                    full.getY(),
                    full.getWidth() - mainWidth,
                    full.getHeight());
        } else {
            double mainHeight = mainSize.getHeight();
            main.setRect(
                    full.getX(), 
                    pos == Border.Bottom ? full.getY() : full.getY() + full.getHeight() - mainHeight,
                    full.getWidth(),
                    mainHeight);
            other.setRect(
                    full.getX(), 
                    pos == Border.Top ? full.getY() : full.getY() + mainHeight,
                    full.getWidth(),
                    full.getHeight() - mainHeight);                
        }
    }

    @Override
    public void paint(float dpi, Graphics2D gr) {

        SimpleDate startDate = getStartDate();
        // startDate stays the start of the window used for the in-range check, even when drawing
        // starts earlier.
        if (isStartMonth()) startDate = startDate.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDate drawFrom = startDate;
        if (isStartWeek()){
            int firstDayOfWeek = getOrderProp().getFirstDayOfWeek();
            // Only drawFrom moves back to the week start, so the leading days fall outside
            // firstDate and are drawn only with drawOutside.
            drawFrom = drawFrom.setToFirstDayOfWeek(firstDayOfWeek);
        } 
        // drawUntil is exclusive: start on the 1st plus one month gives the 1st of the next month;
        // addDays(-1) below makes it the inclusive last day.
        SimpleDate drawUntil = rangeOffset.applyTo(startDate);
        float rWidth = this.getWidth() * dpiScale(dpi) - 1, rHeight = this.getHeight() * dpiScale(dpi) - 1;
        
        int rColumns = columns;
        int rRows = rows;
        
        // The label strip keeps its preferred size scaled to dpi; the remaining space is shared
        // evenly. Example: height 700 px, label height 30, 7 rows gives 670 / 6 ≈ 111.7 per date
        // row.
        DimensionF lblSize = getPreferredLabelCellSize().scale(dpiScale(dpi));
        //Nur wenn die Labels einen eigenen Streifen belegen
        if (drawLabels && !labelsForDates) {
            if (isTopBottom){
                //Rotierte Tabelle
                rWidth -= lblSize.getWidth();
                rColumns--;
            } else {
                //Normale Tabelle
                rHeight -= lblSize.getHeight();
                rRows--;
            }
        } 
        
        float numWidth = rWidth / rColumns;
        float numHeight = rHeight / rRows;
        
        int x = 0,y = 0;
        float px = 0, py = 0;
        
        CalendarCellPainter label = new LabelPainter(drawFrom);
        CalendarCellPainter date = new DatePainter(drawFrom, startDate, drawUntil.addDays(-1));
        CalendarCellPainter currentCell;
        // Horizontal tables fill row by row and vertical ones column by column; the loop ends when
        // the outer index reaches its count.
        while (x != columns && y != rows){
            Rectangle2D fullCell;
            // A cell on the labels border goes to the label painter; its size is the label size
            // across the strip and the date-cell size along it.
            if (drawLabels && !labelsForDates && 
                    (labelsPosition == Border.Left   && x           == 0 || 
                     labelsPosition == Border.Right  && x == columns-1   || 
                     labelsPosition == Border.Top    && y        == 0   || 
                     labelsPosition == Border.Bottom && y == rows-1)){
                currentCell = label;
                fullCell = new Rectangle2D.Float(px, py, isTopBottom?lblSize.getWidth():numWidth, 
                                                         isTopBottom?numHeight:lblSize.getHeight());
            } else {
                currentCell = date;
                fullCell = new Rectangle2D.Float(px, py, numWidth, numHeight);
            }
            
            currentCell.paintCell(gr, fullCell, dpi);
            currentCell.moveNext();
            
            // The position advances by the size of the cell just painted, so a label strip
            // narrower than the date cells shifts the following cells correctly.
            if (!isTopBottom){
                x++;
                px += fullCell.getWidth();
                if (x == columns){
                    x=0;
                    px=0;
                    y++;
                    py += fullCell.getHeight();
                }
            } else {
                y++;
                py += fullCell.getHeight();
                if (y == rows){
                    y=0;
                    py=0;
                    x++;
                    px += fullCell.getWidth();
                }
            }
        }
        
        // Example: a Line with only 28 columns for a 31-day month leaves 3 dates unpainted, so the
        // icon appears in non-production rendering.
        if (!isProduction() && showOverflowWarning && !date.isCompleted()){
            // Icon and composite are loaded lazily into static fields shared by all tables.
            if (warningImage == null){
                warningImage = ResMan.loadIcon("excl32.png").getImage();
                warningComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
            }
            // The warning is drawn one inch square at the table origin, 80% opaque.
            gr.setClip(0, 0, (int)dpi, (int)dpi);
            gr.setComposite(warningComposite);
            //Warnsymbol in der Größe eines Zolls
            gr.drawImage(warningImage, 0, 0, (int)dpi, (int)dpi, null);
        }
        
    }
    /**
     * Static and transient: loaded once per process and never serialized.
     */
    private static transient Image warningImage;
    private static transient AlphaComposite warningComposite;
    

    @Override
    public boolean isCompatible(Product product) {
        // Accepted only in calendar products, matching the requirement that the table belong to a
        // calendar.
        return (product == Product.Calendar);
    }

    @Override
    public AlbumElement createCopy() {
        // Uses the empty constructor so the copy has its own styles and listeners before copyFrom
        // fills them.
        CalendarTable result = new CalendarTable();
        result.copyFrom(this);
        return result;
    }
    
    public void refresh(){
        needRepaint();
    }
           
    // <editor-fold desc="Getter/Setter"> 
    public int getColumns() {
        return columns;
    }

    /**
     * Each setter acts only on a real change, marks it as a user change and repaints. Setting
     * columns or rows does not switch to Custom, so a later doQuickSetup overwrites them.
     */
    public void setColumns(int columns) {
        if (this.columns != columns){
            this.columns = columns;
            changedByUser();
            refresh();
        }
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        if (this.rows != rows){
            this.rows = rows;
            changedByUser();
            refresh();
        }
    }

    public boolean isDrawOutside() {
        return drawOutside;
    }

    public void setDrawOutside(boolean drawOutside) {
        if (this.drawOutside != drawOutside){
            this.drawOutside = drawOutside;
            changedByUser();
            refresh();
        }
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    /**
     * The preset is rerun because the preset row count depends on drawLabels.
     */
    public void setDrawLabels(boolean drawLabels) {
        if (this.drawLabels != drawLabels){
            this.drawLabels = drawLabels;
            doQuickSetup();
            changedByUser();
            refresh();
        }
    }

    public CalendarOffset getRangeOffset() {
        return rangeOffset;
    }

    public CalendarOffset getStartOffset() {
        return startOffset;
    }

    public boolean isStartMonth() {
        return startMonth;
    }

    public void setStartMonth(boolean startMonth) {
        if (this.startMonth != startMonth){
            this.startMonth = startMonth;
            changedByUser();
            refresh();
        }
    }

    public boolean isStartWeek() {
        return startWeek;
    }

    public void setStartWeek(boolean startWeek) {
        if (this.startWeek != startWeek){
            this.startWeek = startWeek;
            changedByUser();
            refresh();
        }
    }

    public boolean isTopBottom() {
        return isTopBottom;
    }

    /**
     * The preset is rerun because it swaps rows and columns for vertical layout.
     */
    public void setTopBottom(boolean value) {
        if (isTopBottom != value){
            isTopBottom = value;
            doQuickSetup();
            changedByUser();
            refresh();
        }
    }

    public boolean isCustomSetup() {
        return getQuickSetup() == QuickSetupOption.Custom;
    }

    public QuickSetupOption getQuickSetup() {
        // A null value is treated as Custom and stored, so later comparisons see Custom.
        if (quickSetup == null) quickSetup = QuickSetupOption.Custom;
        return quickSetup;
    }

    public void setQuickSetup(QuickSetupOption quickSetup) {
        if (this.quickSetup != quickSetup){
            this.quickSetup = quickSetup;
            doQuickSetup();
            changedByUser();
            refresh();
        }
    }
    //Setzt Modus und Richtung gemeinsam, damit doQuickSetup nur einmal ausgeführt wird.
    public void setQuickSetup(QuickSetupOption quickSetup, boolean isTopBottom){
        // Changing either value applies both before one doQuickSetup run, avoiding an intermediate
        // layout.
        if (this.quickSetup != quickSetup || this.isTopBottom != isTopBottom){
            this.quickSetup = quickSetup;
            this.isTopBottom = isTopBottom;
            doQuickSetup();
            changedByUser();
            refresh();
        }
    }

    public Border getLabelsPosition() {
        return labelsPosition;
    }

    public void setLabelsPosition(Border labelsPosition) {
        // Only realigns the text; the preset is not rerun, so the label axis is corrected only on
        // the next doQuickSetup.
        if (this.labelsPosition != labelsPosition){
            this.labelsPosition = labelsPosition;
            autoSetTextAlignment();
            changedByUser();
            refresh();
        }
    }

    public boolean isLabelsFull() {
        return labelsFull;
    }

    public void setLabelsFull(boolean labelsFull) {
        // The preset is rerun because full names change the label cell size and hence the
        // preferred size it resizes to.
        if (this.labelsFull != labelsFull){
            this.labelsFull = labelsFull;
            doQuickSetup();
            changedByUser();
            refresh();
        }
    }

    public boolean isLabelsForDates() {
        return labelsForDates;
    }

    public void setLabelsForDates(boolean labelsForDates) {
        // The preset is not rerun; Table and Line overwrite this value the next time doQuickSetup
        // runs.
        if (this.labelsForDates != labelsForDates){
            this.labelsForDates = labelsForDates;
            changedByUser();
            refresh();
        }
    }
    // </editor-fold> 
    
    public LabelStyle getStyleLabels() {
        return styleLabels;
    }
    
    public LabelStyle getStyleNumbers() {
        return styleNumbers;
    }
    
    @Override
    public String getDisplayName(){
        String result = super.getDisplayName();
        if (result == null){
            // Without an explicit name, the start date is formatted as month name and year.
            result = getStartDate().toString("MMMM yyyy");
        }
        return result;
    }

    /**
     * Transient, so it must be set again after deserialization; doQuickSetup invokes it at its
     * end.
     */
    private transient ActionListener refreshBindingListener;
    public void setRefreshBindingListener(ActionListener actionListener){
        refreshBindingListener = actionListener;
    }
    
    private static class IntPair extends Pair<Integer, Integer>{
        public IntPair(int first, int second){
            super(first,second);
        }
    }
    
    private static class Quartet extends Pair<IntPair, IntPair>{
        /**
         * (a,b) becomes First and is read as the number alignment; (c,d) becomes Second and is
         * read as the label alignment.
         */
        public Quartet(int a, int b, int c, int d){
            super(new IntPair(a, b), new IntPair(c, d));
        }
    }
    
}
