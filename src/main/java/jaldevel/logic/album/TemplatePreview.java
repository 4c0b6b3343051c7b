package jaldevel.logic.album;

/** Represents a specialized page that refers to a particular template.
 */
public class TemplatePreview extends AlbumPage {
	private String dataFileName;
	private AlbumTemplate template;
	
	/** initializes a new instance. Always assign the template through setTemplate() as soon as it's available */
	public TemplatePreview(AlbumFormat.PageSize fmt) {
		// Has no template until setTemplate is called.
		super(null,fmt);
	}
	
	/** gets the file name for AlbumElement content data */
	public String getDataFileName() { return dataFileName; }
	/** sets the file name for AlbumElement content data */
	public void setDataFileName(String dataFileName) { this.dataFileName = dataFileName; }
	
	/** assigns the underlying album template for the preview. */
	@Override
	public void setTemplate(AlbumTemplate albumTemplate, boolean deleteOld) {
		// Stored before delegating, so getTemplate already returns the new template while
		// super.setTemplate runs.
		template = albumTemplate;
		super.setTemplate(albumTemplate, deleteOld);
	}
	
	/**
	 * Null until setTemplate has been called.
	 */
	public AlbumTemplate getTemplate() {
		return template;
	}
}
