package jaldevel.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jaldevel.utils.file.FileUtils;

public class Startup
{
	private static final String caption="Jaldevel Order";
	private static final String appJAR="Application.jar";
	private static String binFolder=null;
	
    public static void main(String[] args)
    {
		//Use System Look And Feel
		try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } 
        catch(Exception e) { }
		
		// This mode only installs the PYCC profile into the running Java home, without updating or
		// starting the application.
		if(args.length==1 && args[0].equals("PYCC"))
		{
			copyPYCCpf();
			return;
		}
		
		//Update
		boolean isUpdated=updateFiles();
		
		//Start application
		startApplication(isUpdated? new String[] { "updated" } : args);
    }
	
	private static void startApplication(String[] args)
	{
		try
		{
			//Get classpath and mainclass from Application.jar manifest
			String mainJAR="jar:file:" + FileUtils.combine(FileUtils.getRuntimeFolder(),appJAR) + "!/";
			URL manifestUrl=new URL(mainJAR + "META-INF/MANIFEST.MF");
			URLConnection conn=manifestUrl.openConnection();
			// Turning off URL caching keeps a jar copied in by the update step from being read
			// through a stale cached handle; this changes the default for later connections too.
			conn.setDefaultUseCaches(false);
			InputStream inputStream=conn.getInputStream();
			Manifest manifest=new Manifest(inputStream);
			inputStream.close();
			
			String classPath=manifest.getMainAttributes().getValue("Class-Path");
			String mainClass=manifest.getMainAttributes().getValue("Main-Class");
			
			//Make urls
			String [] libs= classPath.split(" ");
			// Slot 0 holds the application jar itself, followed by each Class-Path entry resolved
			// against the runtime folder.
			URL[] urls=new URL[libs.length+1];
			urls[0]=new URL(mainJAR);
			for(int i=0;i<libs.length;i++) urls[i+1]=new File(FileUtils.combine(FileUtils.getRuntimeFolder(),libs[i])).toURI().toURL();
      
            //Set class loader
			// The system class loader is no URLClassLoader on Java 9+, so the application jars get
			// a class loader of their own.
			ClassLoader loader=new URLClassLoader(urls, Startup.class.getClassLoader());
            // Swing reads the "ClassLoader" key when loading UI classes, so it must see the loader
            // that now holds the application jars.
            UIManager.put("ClassLoader", loader);
			Thread.currentThread().setContextClassLoader(loader);
			// The event thread keeps the loader it got when Swing first started (the look and feel
			// above); beansbinding looks up its Swing adapters through it.
			javax.swing.SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));
			
			//Get mainclass method main
			Class appClass=loader.loadClass(mainClass);
			Method entryPoint=appClass.getMethod("main", args.getClass());
			
			//Start application
			entryPoint.invoke(null, (Object) args);
		}
		catch(Throwable ex)
		{
			Logger.getLogger(Startup.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(null, ex.getMessage(), caption, JOptionPane.ERROR_MESSAGE);
		}		
	}

	private static void copyPYCCpf()
	{
		String javaHome=System.getProperty("java.home");
		String relPath=FileUtils.combine("lib","cmm","PYCC.pf");
		File dest=new File(FileUtils.combine(javaHome,relPath));
		if(!dest.exists())
		{
			try
			{
				FileUtils.copy(FileUtils.combine(System.getProperty("user.dir"),relPath), dest.getAbsolutePath());
			}
			catch(IOException ex)
			{
				JOptionPane.showMessageDialog(null, ex.getMessage(), "Failed to copy PYCC.pf", JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	private static class ClassPathUpdater
	{
		private static final Class[] parameters = new Class[] { URL.class };

		public static void addFile(String s)
		{
			File f=new File(s);
			addFile(f);
		}
  
		public static void addFile(File f)
		{
			try
			{
				addURL(f.toURI().toURL());
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
  
		public static void addURL(URL u)
		{			
			// Requires the system class loader to be a URLClassLoader; otherwise the cast throws
			// and startApplication reports the error in its dialog.
			URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
			
			try
			{
				// Calls URLClassLoader's protected addURL reflectively, so classes in every added
				// URL resolve through the system loader.
				Method method = URLClassLoader.class.getDeclaredMethod("addURL",parameters);
				method.setAccessible(true);
				method.invoke(sysloader,u);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static boolean updateFiles()
	{
		boolean result=false;
		
		try
		{
			//binFolder have more recent version?
			int binVersion=getBuildNumber(FileUtils.combine(getBinFolder(), "Application.jar"));
			int runtimeVersion=getBuildNumber(FileUtils.combine(FileUtils.getRuntimeFolder(),appJAR));
			
			if(binVersion>runtimeVersion)
			{
				//Update runtime folder from bin folder
				copyFolderSpecial(getBinFolder(), FileUtils.getRuntimeFolder());
				// The runtime now matches bin, so the update folder is applied only if it is newer
				// than both.
				runtimeVersion=binVersion;
			}
			
			//Update folder reflect version?
			int updateVersion=getBuildNumber(FileUtils.combine(FileUtils.getUpdateFolder(),appJAR));
			if(updateVersion>runtimeVersion)
			{
				//Yes
				copyFolderSpecial(FileUtils.getUpdateFolder(),FileUtils.getRuntimeFolder());
				// Only an applied update-folder copy makes the application start with the single
				// argument "updated" instead of the original arguments.
				result=true;
			}
			
			//Remove update folder			
			FileUtils.removeDirectory(FileUtils.getUpdateFolder());
		}
		catch (Throwable ex)
		{
			Logger.getLogger(Startup.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(null, ex.getMessage(), caption, JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}
	
	public static String getBinFolder()
	{
		if(binFolder==null)
		{
			URL classContainer=Startup.class.getProtectionDomain().getCodeSource().getLocation();
			
			try
			{
				binFolder=new File(classContainer.toURI()).getParentFile().getPath();
			}
			catch (URISyntaxException e){}
			
			String tmpFolder=FileUtils.combine(binFolder,"bin");
			// Prefers a "bin" subfolder next to the loader's own location when one exists; the
			// result is cached.
			if(new File(tmpFolder).exists()) binFolder=tmpFolder;
		}
		
		return binFolder;
	}

	public static void copyFolderSpecial(String src, String dst) throws IOException
	{
		File source=new File(src);
		new File(dst).mkdir();
		// src must be an existing directory; subfolders are merged recursively into dst.
		File[] files=source.listFiles();
		
		for (File f : files)
		{
			String fileName=f.getName();
			if(f.isDirectory())
			{
				String target=FileUtils.combine(dst, fileName);
				new File(target).mkdir();
				copyFolderSpecial(f.getAbsolutePath(), target);
			}
			else
			{
				if(!fileName.endsWith(".deleted"))
				{
					FileUtils.copy(f, new File(FileUtils.combine(dst, fileName)));
				}
				else
				{
					// A marker such as "old.jar.deleted" removes "old.jar" from the target, and
					// the marker itself is never copied.
					File fileToDelete=new File(FileUtils.combine(dst, fileName.replace(".deleted", "")));
					fileToDelete.delete();
				}
			}
		}
	}
	
	public static int getBuildNumber(String jarFile)
	{
		int build=0;
		InputStream inputStream=null;
		
		try
		{
			//Get manifest build number
			URL manifestUrl=new URL("jar:file:" + jarFile + "!/META-INF/MANIFEST.MF");
			URLConnection conn=manifestUrl.openConnection();
			conn.setDefaultUseCaches(false);
			inputStream=conn.getInputStream();
			Manifest manifest=new Manifest(inputStream);
			// A missing jar, missing "Build" attribute or non-numeric value yields 0, which never
			// counts as newer.
			build= Integer.parseInt(manifest.getMainAttributes().getValue("Build"));
		}
		catch(Throwable e){}
		finally
		{
			if(inputStream!=null)
			{
				try {inputStream.close();} catch (IOException e){}
			}
		}
		
		return build;
	}
}
