/*
 * Handles drag and drop of order images between Swing components. Dragging a thumbnail panel or
 * thumbnail list exports the image references as strings. A drop is routed to the nearest
 * OrderImageReceiver up the component tree, which gets either those references or, from outside
 * the application, a list of files.
 */
package jaldevel.ui.imaging;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;

public class ImageTransferHandler extends TransferHandler 
{

	/**
	 * Flavor for in-app drags; the data delivered under it is the List of reference strings from
	 * OrderImageTransferrable.
	 */
	public static DataFlavor orderImageFlavor=new DataFlavor(String.class, "Order Image Reference");
	public static DataFlavor externalFileFlavor=DataFlavor.javaFileListFlavor;

	@Override
	public int getSourceActions(JComponent c)
	{
		return COPY_OR_MOVE;
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action)
	{
		super.exportAsDrag(comp, e, action);
	}

	/**
	 * A thumbnail panel exports its one image and a list its selected group; any other component
	 * yields null, so no drag starts.
	 */
	@Override
	protected Transferable createTransferable(JComponent c)
	{
		if (c instanceof ThumbnailPanel)
			return new OrderImageTransferrable(((ThumbnailPanel)c).getOrderImage());
		if (c instanceof ThumbnailList)
			return new OrderImageTransferrable(((ThumbnailList)c).getSelected());
		return null;
	}

	@Override
	public boolean importData(JComponent comp, Transferable t)
	{
		if (canImport(comp,t.getTransferDataFlavors()))
		{
			try
			{
				OrderImageReceiver receiver=getValidReceiver(comp);
				if (receiver==null)
					return false;
				// References are preferred when both flavors are present; a flavor read failure is
				// swallowed and the drop reports false.
				if (t.isDataFlavorSupported( orderImageFlavor ))
				{
					final List<String> refs=(List<String>)t.getTransferData(orderImageFlavor);
					return receiver.receiveImagesByRef(refs);
				}
				
				// fall back to external file list
				if (t.isDataFlavorSupported( externalFileFlavor ))
				{
					
					List<File> files=(List<File>)t.getTransferData(externalFileFlavor);
					return receiver.receiveImagesByFile(files);
				}
			}
			catch (UnsupportedFlavorException | IOException e)
			{
			}
		}
		return false;
	}

	/**
	 * Walks from the target up its parents and returns the first OrderImageReceiver, or null if
	 * none.
	 */
	private OrderImageReceiver getValidReceiver(JComponent target)
	{
		// get receiver from component or parent
		Component component=target;
		while (component!=null)
		{
			if (component instanceof OrderImageReceiver)
			{
				return (OrderImageReceiver)component;
			}
			component=component.getParent();
		}
		return null;					
	}
	
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] ff)
	{
		OrderImageReceiver receiver=getValidReceiver(comp);
		if (receiver!=null)
		{
			for (int i = 0; i < ff.length; i++)
			{
				// Probes the receiver by calling each receive method with null; its answer decides
				// whether that flavor is importable.
				if ((orderImageFlavor.equals( ff[i] ) && receiver.receiveImagesByRef(null))||(externalFileFlavor.equals( ff[i] ) && receiver.receiveImagesByFile(null)))
					return true;
			}
		}	
		return false;
	}
	
	/**
	 * Captures the references when created and offers them only under orderImageFlavor.
	 */
	public static class OrderImageTransferrable implements Transferable
	{
		private List<String> orderImageReferences;

		public OrderImageTransferrable(OrderImage orderImage)
		{
			this.orderImageReferences = new ArrayList(1);
			orderImageReferences.add(orderImage.getReference());
		}

		public OrderImageTransferrable(ImageGroup orderImages)
		{
			this.orderImageReferences = new ArrayList(orderImages.size());
			for (OrderImage img:orderImages)
			{
				orderImageReferences.add(img.getReference());
			}
		}
		
		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[]{orderImageFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return orderImageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (!isDataFlavorSupported (flavor))
				throw new UnsupportedFlavorException(flavor);
			return orderImageReferences;
		}
		
	}
}
