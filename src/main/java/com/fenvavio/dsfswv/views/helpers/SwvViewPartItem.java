package com.fenvavio.dsfswv.views.helpers;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IMemento;

/**
 * This class is a holder for an SWV view part (AbstractSwvViewPart instance) and its tab state.
 *
 */
public class SwvViewPartItem
{
    /**
     * Holds one view part together with the tab, saved state and toolbar that the container builds
     * for it.
     */
    private CTabItem tabItem;
    private AbstractSwvViewPart part;
    /**
     * Null until setMemento is called.
     */
    private IMemento memento;
    private String name;
    private String imageName;
    private boolean active;
    /**
     * Null until setToolbarManager is called; a view without its own toolbar never gets one.
     */
    private ToolBarManager toolbarManager;
    private boolean isInfoView;

    /**
     * Creates a holder for the given view; name and icon are taken from the view.
     * @param part the view held by this instance
     */
    public SwvViewPartItem(AbstractSwvViewPart part)
    {
        // The name and icon name are read once here, so a later change to the part's title or icon
        // is not picked up.
        this.part = part;
        name = part.getTitle();
        imageName = part.getIconName();
    }

    /**
     * Return the name of the associated image for this view.
     * @return Image name
     */
    public String getImageName()
    {
        return imageName;
    }

    /**
     * The view's memento
     * @return View state
     */
    public IMemento getMemento()
    {
        return memento;
    }

    /**
     * The name of the view associated with this instance
     * @return View name
     */
    public String getName()
    {
        return name;
    }

    /**
     * The view associated with this instance
     * @return View
     */
    public AbstractSwvViewPart getPart()
    {
        return part;
    }

    /**
     * The tab item associated with this instance
     * @return Tab item
     */
    public CTabItem getTabItem()
    {
        return tabItem;
    }

    /**
     * The toolbarManager used by this view, if any
     * @return Toolbar manager
     */
    public ToolBarManager getToolbarManager()
    {
        return toolbarManager;
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isInfoView()
    {
        return isInfoView;
    }

    /**
     * This only records the flag; it does not select the tab or activate the part.
     */
    public void setActive(boolean b)
    {
        active = b;
    }

    /**
     * Specify whether this is the info view
     * @param isInfoView true if this is the info view
     */
    public void setInfoView(boolean isInfoView)
    {
        this.isInfoView = isInfoView;        
    }

    /**
     * Set the memento
     * @param memento Current state of memento
     */
    public void setMemento(IMemento memento)
    {
        this.memento = memento;
    }

    /**
     * Set the tab item in the SWV view
     * @param item Associated tab item
     */
    public void setTabItem(CTabItem item)
    {
        tabItem = item;
    }

    /**
     * Set the toolbarManager used by this view, if any
     * @param mgr Toolbar manager
     */
    public void setToolbarManager(ToolBarManager mgr)
    {
        toolbarManager = mgr;
    }
}
