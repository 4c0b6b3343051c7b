/*
 * Holds a calendar order's settings (surface, page format, date range, first weekday, locale,
 * holidays and weekend days) and builds the order's pages from them. When an order is created, it
 * sets the color space, creates the controller, adds a cover page with index -1 and expands the
 * default template into dated pages through generateCalendar. Pages are numbered 1, 2, 3 in date
 * order, and pageIndex keeps the last number, so later single pages continue the sequence.
 * Predefined images and user templates are read from data folders, and templates are cached per
 * page format in a static map.
 */
package jaldevel.logic.calendar;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;
import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderSettingsInfo;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.Product;
import jaldevel.logic.PropertyValueList;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.AlbumSurface;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

public class CalendarOrderProperties extends OrderProperties
{
	/**
	 * Shared by all instances and loaded lazily on first use from the format list.
	 */
	private static transient PropertyValueList<AlbumFormat> pageFormats;

	private AlbumSurface surfaceType = AlbumSurface.Glanz;

	/**
	 * The default is the first non-deprecated format that the default surface allows.
	 */
	private String pageFormat = getPageFormats(surfaceType)[0].getCode();

	private SimpleDate startDate;

	@Getter
	private SimpleDate endDate;

	/**
	 * Stays null until getFirstDayOfWeek fills it from the order locale.
	 */
	private Integer firstDayOfWeek;

	private Locale orderLocale;

	@Getter
	private List<Holiday> holidays;

	/**
	 * Indexed by Calendar day constants (SUNDAY = 1 to SATURDAY = 7), so 8 bits cover index 7.
	 */
	private BitSet weekEndDays;

	/**
	 * The default range is the whole of next year: start is 1 January of next year, and end is
	 * that date plus one year less one day, which is 31 December. Both ends are inclusive.
	 */
	public CalendarOrderProperties()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		startDate = new SimpleDate(calendar);

		calendar.add(Calendar.YEAR, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		endDate = new SimpleDate(calendar);

		initDefaults();
	}

	/**
	 * Runs after deserialization and fills in the weekend days and holidays when stored data lacks
	 * them.
	 */
	private Object readResolve()
	{
		initDefaults();
		return this;
	}

	private void initDefaults()
	{
		// By default only Sunday is a weekend day.
		if (weekEndDays == null)
		{
			weekEndDays = new BitSet(8);
			weekEndDays.set(Calendar.SUNDAY);
		}

		if (holidays == null)
		{
			holidays = new ArrayList<>();
			// The default holiday is dated in the year of startDate, which is already set when
			// this runs.
			holidays.add(new Holiday(new SimpleDate(startDate.getYear(), 0, 1),"Neujahrstag"));
		}
	}

	/**
	 * The holidays and weekend days are copied, so orders and stored setups made from one
	 * another do not share them.
	 */
	@Override
	public CalendarOrderProperties clone()
	{
		CalendarOrderProperties copy = (CalendarOrderProperties) super.clone();
		// The new list still refers to the same Holiday objects.
		copy.holidays = new ArrayList<>(holidays);
		copy.weekEndDays = (BitSet) weekEndDays.clone();
		return copy;
	}

	@Override
	public void onOrderCreated(Order order)
	{
		super.onOrderCreated(order);

		// With no stored settings, the color space is left as the superclass set it.
		OrderSettingsInfo orderSettings = Storage.getInstance().getOrderSettingsInfo();
		if (orderSettings != null)
		{
			order.setColorSpace(orderSettings.getAlbumColorSpace());
		}

		// Making the controller syncs the library and the templates (initializeController), once.
		order.getController();

		// Wenn ein Template bearbeitet wird, keine Kalenderseiten erzeugen
		if ((order instanceof TemplateContainer) == false)
		{
			// The cover is added first, and only the default template is expanded.
			addCoverPage(order);

			List<CalendarTemplatePage> list = new ArrayList<>();
			list.add(getTemplateStorage().getDefaultTemplate());
			generateCalendar(order, list);
		}
	}

	@Override
	public void onOrderLoaded(Order order)
	{
		// Renumbers without saving state, because loading is not an edit.
		super.onOrderLoaded(order);
		refreshPageNames(order, false);
	}

	public void refreshPageNames(Order order)
	{
		refreshPageNames(order, true);
	}

	/**
	 * After generateCalendar this holds the number of pages, so the next addNormalPage continues
	 * with that number plus one.
	 */
	private int pageIndex = 0;

	/**
	 * Setzt <code>pageIndex</code> auf 0 und übernimmt dann sukzessive den Seitenindex zu allen Seiten.
	 */
	private void refreshPageNames(Order order, boolean saveState)
	{
		// The cover keeps -1. All other album pages are renumbered 1, 2, 3 in assigned order,
		// leaving pageIndex at the last number, as generateCalendar does.
		pageIndex = 0;
		for (OrderImage img : order.getAssignedImages())
		{
			if (AlbumHelper.getImageType(img) != AlbumImageType.AlbumPage)
				continue;

			// The cover keeps -1, so it is never counted.
			if (AlbumHelper.getPageIndex(img) != -1)
			{
				AlbumHelper.setPageIndex(img, ++pageIndex);
			}
		}
		if (saveState)
			order.saveState();
	}

	public AlbumPage addTemplatePage()
	{
		// The page is added to the template storage of the current page format.
		return (AlbumPage) getTemplateStorage().addTemplatePage().getImageSource();
	}

	private AlbumPage createCalendarPage(Order order)
	{
		AlbumFormat format = getAlbumFormat();
		return new CalendarPage(order, format.page);
	}

	private void addPageToOrder(Order order, AlbumPage page, int index)
	{
		final OrderImage image = order.addImage(page, false);
		image.selectIntoOrder();
		// Numbered now, so the page lists refreshed after a generation sort the new pages right.
		image.completeTransition();
		// Type AlbumPage with index -1 marks the cover for refreshPageNames and the writer.
		AlbumHelper.assignImageType(image, AlbumImageType.AlbumPage);
		AlbumHelper.setPageIndex(image, index);
	}

	public AlbumPage addNormalPage(Order order)
	{
		int index = ++pageIndex;
		AlbumPage page = createCalendarPage(order);
		// The display name is fixed here; refreshPageNames later changes only the index, not this
		// name.
		page.setDisplayName(Strings.get("Calendar_Page") + " " + index);
		addPageToOrder(order, page, index);
		return page;
	}

	public AlbumPage addCoverPage(Order order)
	{
		AlbumPage page = createCalendarPage(order);
		page.setDisplayName(Strings.get("Calendar_Cover"));
		addPageToOrder(order, page, -1);
		return page;
	}

	public boolean canDelete(ImageGroup selected)
	{
		// Any non-empty selection can be deleted, including the cover.
		if (selected.getCount() == 0)
			return false;
		return true;
	}

	public void deletePage(Order order, ImageGroup selected)
	{
		for (OrderImage img : selected.toArray())
		{
			order.removeImage(img);
		}
		// Closes gaps and saves state: deleting page 3 of 12 turns pages 4 to 12 into 3 to 11.
		refreshPageNames(order);
	}


	@Override
	public void initImage(OrderImage orderImage)
	{
		super.initImage(orderImage);

		// Every image gets the first format, and only file-based images are typed as Image.
		orderImage.setFormat(getFormats()[0]);

		if (orderImage.getImageSource() instanceof FileBasedImage)
			AlbumHelper.assignImageType(orderImage, AlbumImageType.Image);
	}

	public void refreshPredefinedImages(Order order)
	{
		// The three type passes are grouped in one bulk update.
		order.beginBulkUpdate();
		addPredefinedImages(order, AlbumImageType.Background);
		addPredefinedImages(order, AlbumImageType.Frame);
		addPredefinedImages(order, AlbumImageType.Mask);
		order.endBulkUpdate();
	}

	public void refreshTemplates(Order order)
	{
		getAlbumFormat();

		order.beginBulkUpdate();
		order.endBulkUpdate();

		order.refreshImageLists();
	}

	/**
	 * Syncs the order's external images of one type with the files in the Album/<type name> data
	 * folder. Images whose file is gone are removed, files already present are kept, and the
	 * remaining files are added and tagged with the type.
	 */
	private void addPredefinedImages(Order order, AlbumImageType type)
	{
		File dir = new File(FileUtils.combine(FileUtils.getDataSubFolder("Album"), type.name()));
		File[] imageFiles = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder. The empty array then makes
		// every image of this type be removed.
		if (imageFiles == null)
			imageFiles = new File[0];
		List<File> existingImages = new ArrayList<>();
		for (OrderImage img : order.getExternalImages())
		{
			if (AlbumHelper.getImageType(img) == type)
			{
				// External images of these types are cast to FileBasedImage, and files are matched
				// with File.equals, which compares paths.
				File requiredFile = new File(((FileBasedImage) img.getImageSource()).getFileName());
				boolean exists = false;
				for (File currentFile : imageFiles)
				{
					if (currentFile.equals(requiredFile))
					{
						exists = true;
						break;
					}
				}
				if (!exists)
					order.removeImage(img);
				else
					existingImages.add(requiredFile);
			}
		}

		List<File> imagesToAdd = new ArrayList<>();
		for (File currentFile : imageFiles)
		{
			if (!existingImages.contains(currentFile))
				imagesToAdd.add(currentFile);
		}

		for (OrderImage img : order.addFiles(imagesToAdd.toArray(new File[0])))
		{
			AlbumHelper.assignImageType(img, type);
		}
	}

	protected String getTemplateSubFolder(AlbumFormat format)
	{
		// Each format has its own folder, matching the per-format template cache.
		return FileUtils.combine(FileUtils.getDataSubFolder("Calendar"), "Template", FileUtils.getValidFileName(format.getCode()));
	}

	protected void addUserTemplates(Order order, AlbumFormat format)
	{
		File dir = new File(getTemplateSubFolder(format));
		if (dir.exists())
		{
			List<AlbumPage> templatesToAdd = new ArrayList<>();
			XStream xmlSerializer = new XStream();
			// Only types under the jaldevel packages may be built from the XML.
			XStream.setupDefaultSecurity(xmlSerializer);
			xmlSerializer.allowTypesByWildcard(new String[] { "jaldevel.**" });
			for (File templateFile : dir.listFiles())
			{
				if (FileUtils.getExtension(templateFile.getName()).equalsIgnoreCase("xml"))
				{
					try
					{
						String data = FileUtils.readFile(templateFile);
						templatesToAdd.add((AlbumPage) xmlSerializer.fromXML(data));
					}
					catch (Throwable ex)
					{
						// Any failure, Errors included, is logged, and the file is deleted so it
						// is not read again.
						Logger.getLogger(CalendarOrderProperties.class.getName()).log(Level.SEVERE, templateFile.toString(), ex);
						templateFile.delete();
					}
				}
			}

			// Nach Name sortieren
			Collections.sort(templatesToAdd, new Comparator<AlbumPage>()
			{
				@Override
				public int compare(AlbumPage o1, AlbumPage o2)
				{
					// A template without a name sorts as if it were named with an empty string.
					if (o1.getDisplayName() == null)
						return "".compareTo(o2.getDisplayName());
					else
						return o1.getDisplayName().compareTo(o2.getDisplayName());
				}
			});

			// Und dann einfügen
			for (AlbumPage restored : templatesToAdd)
			{
				// A restored page is bound to this order before it is added.
				restored.setOrder(order);
				OrderImage img = order.addImage(restored, false);
				AlbumHelper.assignImageType(img, AlbumImageType.Template);
			}
		}
	}


	public void saveAsTemplate(Order order, AlbumPage source, String displayName, Set<Class<? extends AlbumElement>> filter, boolean isLockedOnly)
	{
		AlbumFormat format = getAlbumFormat();
		TemplatePreview template = new TemplatePreview(format.page);
		File dir = new File(getTemplateSubFolder(format));
		dir.mkdirs();
		// The file name comes from the preview's uniqueId, so each save writes a new file.
		String fileName = FileUtils.combine(dir.getPath(), FileUtils.getValidFileName(template.uniqueId.toString()) + ".xml");
		template.setTemplateFrom(source, filter, isLockedOnly);
		template.setDataFileName(fileName);
		template.setDisplayName(displayName);

		XStream xmlSerializer = new XStream();
		String data = xmlSerializer.toXML(template);
		try
		{
			FileUtils.writeFile(fileName, data);
		}
		catch (IOException ex)
		{
			// A failed write is only logged, and the templates are refreshed anyway.
			Logger.getLogger(CalendarOrderProperties.class.getName()).log(Level.SEVERE, fileName, ex);
		}
		refreshTemplates(order);
	}

	private static AlbumFormat[] getPageFormats()
	{
		if (pageFormats == null)
		{
			pageFormats = new PropertyValueList<>(AlbumFormat.class, "Formats/Seite/Calendar.xml");
		}
		return pageFormats.getValues();
	}

	public static AlbumFormat[] getPageFormats(AlbumSurface surface)
	{
		return getPageFormats(surface, false);
	}

	public static AlbumFormat[] getPageFormats(AlbumSurface surface, boolean includeDeprecated)
	{
		AlbumFormat[] allFormats = getPageFormats();
		ArrayList<AlbumFormat> formats = new ArrayList<>();
		for (int i = 0; i < allFormats.length; i++)
		{
			AlbumFormat fmt = allFormats[i];
			// A format with an exclude list is kept only when that list contains the surface; a
			// null list keeps it for every surface. For example, exclude = [Glanz] keeps the
			// format for Glanz and drops it for other surfaces.
			boolean excludeBySurface = fmt.exclude != null && !fmt.exclude.contains(surface);
			if (excludeBySurface)
				continue;

			// Deprecated formats are included only on request.
			if (!fmt.isDeprecated() || includeDeprecated)
				formats.add(fmt);
		}
		return formats.toArray(new AlbumFormat[0]);
	}

	@Override
	public EditingController createController(Order order)
	{
		return new CalendarController(order);
	}

	@Override
	public void initializeController(Order order)
	{
		// Predefined images are synced before templates.
		refreshPredefinedImages(order);
		refreshTemplates(order);
	}

	@Override
	public OrderWriter createWriter(Order order)
	{
		return new CalendarOrderWriter(order);
	}

	@Override
	public Product getProduct()
	{
		return Product.Calendar;
	}

	@Override
	public AlbumSurface getSurface()
	{
		return surfaceType;
	}

	@Override
	public void setSurface(Enum surface)
	{
		// Any other enum type throws ClassCastException.
		surfaceType = (AlbumSurface) surface;
	}

	public void setSurface(AlbumSurface surface)
	{
		surfaceType = surface;
	}

	public AlbumFormat getAlbumFormat()
	{
		if (pageFormats == null)
			getPageFormats();

		return pageFormats.findByCode(pageFormat);
	}

	public void setAlbumFormat(AlbumFormat albumFormat)
	{
		// Only the code is stored; getAlbumFormat and getTemplateStorage look it up again each
		// time.
		this.pageFormat = albumFormat.getCode();
	}

	public void generateCalendar(Order order, ImageInfo selectedTemplates, boolean deleteOldPages)
	{
		// Null or empty selections do nothing.
		if (selectedTemplates == null || selectedTemplates.getCount() == 0)
			return;

		order.beginBulkUpdate();

		// Vorlagen in Liste übernehmen
		List<OrderImage> imageList = new ArrayList<>(Arrays.asList(selectedTemplates.toArray()));

		// Altes löschen (sofern gewünscht)
		if (deleteOldPages)
		{
			// Old pages are gathered first and removed afterwards, so removal cannot disturb the
			// walk over getAllImages. The cover (-1) is kept.
			List<OrderImage> oldPages = new ArrayList<>();
			for (OrderImage img : order.getAllImages())
			{
				if (CalendarController.isActualPage(img) && (AlbumHelper.getPageIndex(img) != -1))
					oldPages.add(img);
			}
			for (OrderImage img : oldPages)
			{
				order.removeImage(img);
			}
		}

		// Uses OrderImage's natural order, so templates are expanded in that order and not in
		// selection order.
		Collections.sort(imageList);

		List<CalendarTemplatePage> templateList = new ArrayList<>();
		for (OrderImage img : imageList)
		{
			templateList.add((CalendarTemplatePage) img.getImageSource());
		}

		generateCalendar(order, templateList);
		// Appended pages are numbered on from the pages already there.
		refreshPageNames(order, false);

		order.endBulkUpdate();
		order.refreshImageLists();
	}

	/**
	 * Expands each template into one locked page per date from its getDateList, keeps the pages
	 * sorted by date, then adds them numbered from 1 and stores the count in pageIndex.
	 */
	void generateCalendar(Order order, List<CalendarTemplatePage> templateList)
	{
		List<CalendarPage> listPages = new ArrayList<>();
		List<SimpleDate> listDates = new ArrayList<>();

		// Works on a copy, so the caller's list is not reversed.
		templateList = new ArrayList<>(templateList);
		Collections.reverse(templateList);
		// Uses the JVM default locale, not orderLocale, for month names.
		DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
		for (CalendarTemplatePage template : templateList)
		{
			List<SimpleDate> pageDates = template.getDateList(startDate, endDate);
			for (SimpleDate date : pageDates)
			{
				CalendarPage page = (CalendarPage)createCalendarPage(order);
				page.setCalendarDate(date);
				page.setTemplateFrom(template);
				page.setDisplayName(date.toString(dateFormat));
				// Aus Vorlage erzeugte Seite sperren
				page.setLocked(true);

				// binarySearch returns -(insertion point) - 1 for a new date, so ~idx is the
				// insertion point. For dates [Jan, Mar], Feb gives -2, and ~(-2) = 1 puts Feb
				// between them.
				int idx = Collections.binarySearch(listDates, date);
				// Datum noch nicht vorhanden, entsprechend einfügen
				if (idx < 0)
				{
					listDates.add(~idx, date);
					listPages.add(~idx, page);
				}
				// Datum bereits vorhanden, dann davor einfügen
				else
				{
					// An equal date goes in front of a found entry. Because the templates are
					// walked in reverse, for [A, B] with the same date B is inserted first and A
					// lands before it, so the list order is kept.
					listDates.add(idx, date);
					listPages.add(idx, page);
				}
			}
		}

		for (int i = 0; i < listPages.size(); i++)
		{
			addPageToOrder(order, listPages.get(i), i + 1);
		}
		pageIndex = listPages.size();
	}

	public void setEndDate(SimpleDate endDate)
	{
		this.endDate = endDate;
	}

	public int getMonths()
	{
		// Counts the calendar months touched, both ends included: January to December of one year
		// gives 12, and 15 March to 2 April gives 2.
		return (endDate.getYear() * 12 + endDate.getMonth()) - (startDate.getYear() * 12 + startDate.getMonth()) + 1;
	}

	public void setMonths(int value)
	{
		// The end date is startDate moved by value months, less one day.
		endDate = startDate.add(Calendar.MONTH, value).addDays(-1);
	}

	public int getFirstDayOfWeek()
	{
		if (firstDayOfWeek == null)
			firstDayOfWeek = Calendar.getInstance(getOrderLocale()).getFirstDayOfWeek();

		return firstDayOfWeek;
	}

	public void setFirstDayOfWeek(int firstDayOfWeek)
	{
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public SimpleDate getStartDate()
	{
		return startDate;
	}

	public void setStartDate(SimpleDate startDate)
	{
		// The month count is read before startDate changes, so the range keeps its length and
		// moves with the new start.
		int months = getMonths();
		this.startDate = startDate;
		setMonths(months);
	}

	public Locale getOrderLocale()
	{
		if (orderLocale == null)
			orderLocale = Locale.getDefault();

		return orderLocale;
	}

	public void setOrderLocale(Locale orderLocale)
	{
		this.orderLocale = orderLocale;
		// Clears the cached names so they are rebuilt in the new language.
		this.shortWeekdays = null;
		this.longWeekdays = null;
	}

	/**
	 * Static and keyed by page format code, so all instances share one TemplateContainer per
	 * format. It is made with the first properties object that asks for it.
	 */
	private static transient HashMap<String, TemplateContainer> templateStorage;
	public synchronized TemplateContainer getTemplateStorage()
	{
		if (templateStorage == null)
			templateStorage = new HashMap<>();

		if (templateStorage.get(pageFormat) == null)
			templateStorage.put(pageFormat, TemplateContainer.getInstance(this));

		return templateStorage.get(pageFormat);
	}

	/**
	 * Namen der Wochentage in der Sprache des Auftrags, werden bei Bedarf erzeugt.
	 */
	private transient String[] shortWeekdays;
	private transient String[] longWeekdays;

	public boolean isWeekEnd(int dayOfWeek)
	{
		// Takes Calendar constants; with the defaults, isWeekEnd(Calendar.SUNDAY) is true.
		return weekEndDays.get(dayOfWeek);
	}

	public Holiday isHoliday(SimpleDate date)
	{
		// Returns the first matching holiday or null, not a boolean.
		if (holidays != null)
		{
			for (Holiday holiday : holidays)
			{
				if (holiday.is(date))
					return holiday;
			}
		}
		return null;
	}

	public void setWeekEndFlag(int dayOfWeek, boolean isWeekEnd)
	{
		weekEndDays.set(dayOfWeek, isWeekEnd);
	}

	public void setHolidays(List<Holiday> allHolidays)
	{
		// Replaces the contents in place, so lists already returned by getHolidays see the new
		// entries.
		holidays.clear();
		holidays.addAll(allHolidays);
	}

	public String[] getShortWeekdays()
	{
		// Wenn noch nicht gesetzt, dann mit der Sprache des Auftrags belegen
		if (shortWeekdays == null)
			shortWeekdays = Strings.capitalize((new DateFormatSymbols(getOrderLocale()).getShortWeekdays()));

		return shortWeekdays;
	}

	public String[] getWeekdays()
	{
		// Wenn noch nicht gesetzt, dann mit der Sprache des Auftrags belegen
		if (longWeekdays == null)
			longWeekdays = Strings.capitalize((new DateFormatSymbols(getOrderLocale()).getWeekdays()));

		return longWeekdays;
	}

	@Override
	public Object[] getSurfaces()
	{
		// Every surface is offered.
		return AlbumSurface.values();
	}
}
