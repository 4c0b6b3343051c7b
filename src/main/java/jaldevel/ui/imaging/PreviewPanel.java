/*
 * Shows a preview of the chosen file in a label: directories get their system icon and
 * description, and files are handed to a daemon loader thread. The loader waits on syncObject
 * until imageSource is set, loads a thumbnail off the event thread and posts it with
 * invokeAndWait. showPreview queues a file by setting imageSource and interrupting the loader, and
 * the interrupt flag also tells the loader a newer file arrived; dispose ends the thread.
 */
package jaldevel.ui.imaging;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileSystemView;

import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.ui.design.Design;
import jaldevel.utils.ResMan;
import jaldevel.utils.file.FileUtils;

public class PreviewPanel extends javax.swing.JPanel
{
	private final Object syncObject = new Object();
	private final Thread loader;
	private volatile FileBasedImage imageSource;
	private volatile boolean stop = false;
	/**
	 * Key of the last queued file; showPreview skips a file whose key matches, so reselecting it
	 * does not reload.
	 */
	private volatile long lastShownFile;


	public PreviewPanel()
	{
		initComponents();
		previewPanel.setBorder(new LineBorder(Design.getLineColor()));
		loader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (!stop)
				{
					synchronized (syncObject)
					{
						while (imageSource==null)
						{
							try
							{
								// wait for a new file
								syncObject.wait();
							}
							catch (InterruptedException ex)
							{
								// thread interrupted  
								Thread.interrupted();
								// An interrupt wakes the wait; stop is checked under the loader
								// lock that dispose holds while setting it, otherwise the loop
								// waits again or proceeds if a file arrived.
								synchronized (loader)
								{
									if (stop)
										return;
								}
							}
						}
					}
					// load the image outside the synchronized part
					try
					{
						Image thumbnail;
						thumbnail = imageSource.getFastThumbnail();
						if (thumbnail==null)
							thumbnail = ThumbnailManager.getInstance().getImage(imageSource, Math.min(imageLabel.getWidth(), imageLabel.getHeight()));
						final Image img = thumbnail;
						// A set interrupt flag means a newer file was queued, so this now stale
						// image is not shown.
						if (!Thread.currentThread().isInterrupted())
							SwingUtilities.invokeAndWait(new Runnable()
							{
								@Override
								public void run()
								{
									imageLabel.setIcon(new ImageIcon(img));
									imageLabel.setText(new File(imageSource.getFileName()).getName());
								}
							});
					}
					catch (InterruptedException ex)
					{
						// A newer file was queued while waiting, so the flag is restored and the
						// queued file is kept.
						Thread.currentThread().interrupt();
					}
					catch (Exception ex)
					{
						try
						{
							SwingUtilities.invokeAndWait(new Runnable()
							{
								@Override
								public void run()
								{
									imageLabel.setIcon(ResMan.loadIcon("fail32.png"));
									imageLabel.setText(new File(imageSource.getFileName()).getName());
								}
							});
						}
						catch (Exception e)
						{
							// ignore failures
						}
					}
					synchronized (syncObject)
					{
						// Thread.interrupted both tests and clears the flag: if a newer file was
						// queued during loading, imageSource is kept so the next pass loads it.
						if (!Thread.interrupted())
							imageSource = null;
					}
				}
			}
		}, "Preview Loader");
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Sets stop and interrupts under the loader lock so a loader woken from its wait sees stop; a
	 * loader that is mid-load ends once its loop checks stop.
	 */
	public void dispose()
	{
		if (loader != null)
		{
			synchronized (loader)
			{
				stop = true;
				loader.interrupt();
			}
		}
	}


	public void showPreview(File file, FileSystemView fsv)
	{
		try
		{
			if (file != null)
			{
				if (file.isDirectory())
				{
					// A directory is shown directly, without the loader, and forgets the last file
					// key.
					lastShownFile = 0;
					if (fsv != null)
					{
						imageLabel.setIcon(fsv.getSystemIcon(file));
						imageLabel.setText(fsv.getSystemTypeDescription(file));
					}
					else
					{
						imageLabel.setIcon(null);
						imageLabel.setText(null);
					}
				}
				else
				{
					synchronized (syncObject)
					{
						String path = file.getAbsolutePath();
						long key = FileUtils.calculateFileKey(path);
						// Only a file with a new key replaces imageSource; the interrupt wakes a
						// waiting loader or marks a running load as stale.
						if (lastShownFile != key)
						{
							lastShownFile = key;
							imageSource = new FileBasedImage(null, path);
							loader.interrupt();
						}
					}
				}
			}
			else
			{
				lastShownFile = 0;
				imageLabel.setIcon(null);
				imageLabel.setText("");
			}
		}
		catch (Exception ex)
		{
			imageLabel.setIcon(ResMan.loadIcon("fail32.png"));
			imageLabel.setText(file.getName());
		}
	}

    private void initComponents()
	  {
		  previewPanel = new JPanel();
		  imageLabel = new JLabel();

		  setBorder(BorderFactory.createEmptyBorder(1, 8, 1, 1));
		  setMinimumSize(new Dimension(160, 160));
		  setName("Form"); // NOI18N
		  setPreferredSize(new Dimension(168, 160));
		  setLayout(new BorderLayout());

		  previewPanel.setName("previewPanel");
		  previewPanel.setLayout(new BorderLayout());

		  imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		  imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		  imageLabel.setMinimumSize(new Dimension(160, 160));
		  imageLabel.setName("imageLabel");
		  imageLabel.setVerticalTextPosition(SwingConstants.TOP);
		  previewPanel.add(imageLabel, BorderLayout.CENTER);

		  add(previewPanel, BorderLayout.CENTER);
	  }
	// Variables declaration - do not modify//GEN-BEGIN:variables
	protected JLabel imageLabel;
	protected JPanel previewPanel;
	// End of variables declaration//GEN-END:variables

}
