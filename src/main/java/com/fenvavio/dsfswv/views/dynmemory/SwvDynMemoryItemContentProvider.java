/*
 * Feeds a JFace structured viewer the expression items of the trace manager it was last given as
 * input. inputChanged keeps the manager, and each getElements call reads the manager's current
 * items, or returns an empty array while no manager has been set.
 */
package com.fenvavio.dsfswv.views.dynmemory;

import com.fenvavio.dsfswv.views.exptrace.item.SwvExpTraceManager;
import com.fenvavio.dsfswv.views.exptrace.item.SwvExpressionItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SwvDynMemoryItemContentProvider implements IStructuredContentProvider 
{
	private SwvExpTraceManager watchManager = null;

	public void dispose() 
	{
	}

	public Object[] getElements(Object theInputElement) 
	{
		Object [] returnObjects = null;
		
		if (watchManager != null)
		{
			SwvExpressionItem [] items = watchManager.getWatchItems();
			
			List<SwvExpressionItem> watchItems = new ArrayList<SwvExpressionItem>();
			// Null slots are skipped, so [a, null, b] from the manager becomes [a, b] for the
			// viewer.
			for (int i=0; i<items.length; i++)
				if (items[i] != null)
					watchItems.add(items[i]);
			
			SwvExpressionItem [] itemArray = new SwvExpressionItem[watchItems.size()];
			watchItems.toArray(itemArray);
			returnObjects = itemArray;
		}
		else
		{
			returnObjects = new Object[0];
		}
		
    	return returnObjects;
	}

	public void inputChanged(Viewer theViewer, Object theOldInput, Object theNewInput) 
	{
		// Any other input, null included, keeps the previously stored manager.
		if (theNewInput instanceof SwvExpTraceManager)
			watchManager = (SwvExpTraceManager)theNewInput;
	}
	
}
