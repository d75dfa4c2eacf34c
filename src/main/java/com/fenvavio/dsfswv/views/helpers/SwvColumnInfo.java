package com.fenvavio.dsfswv.views.helpers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * The SwvColumnInfo is used to pass column information to the 
 * SwvTreeViewerHelper and SwvTableViewerHelper so that columns don't have to
 * be manually created. 
 */
public class SwvColumnInfo
{
    /**
     * Column header text.
     */
    public String header;
    
    /**
     * Column header tooltip.
     */
    public String tip;

    /**
     * Column alignment and style (i.e. checkbox, resource).
     */
    public int columnType;
    
    /**
     * Column width.
     */
    public int weight;

    /**
     * Whether column should be shown when the page is being set up.
     */
    public boolean show;
    
    /**
     * Whether or not column is editable.
     */
    public boolean editable;
    
    /**
     * Label provider providing the text contents of the column.
     */
    public ColumnLabelProvider labelProvider;
    
    /**
     * Editing support for column (if editable).
     */
    public EditingSupport editingSupport;

    /**
     * Constructor for SwvColumnInfo.
     * 
     * @param header Column header.
     * @param columnType One of SwvExpressionItem.COLUMN_TYPE_* constants describing the type of
     * column.
     * @param weight Weight used to determine the width of the column relative
     * to others.
     * @param show Whether to show column when page is loaded.
     * @param tip Text to be used as a tooltip for the column header.
     */
    public SwvColumnInfo(String header, int columnType, int weight, boolean show, String tip)
    {
        // The five-argument form always makes a non-editable column.
        this(header, columnType, weight, show, tip, false);
    }
    
    /**
     * Constructor for SwvColumnInfo.
     * 
     * @param header Column header.
     * @param columnType One of SwvExpressionItem.COLUMN_TYPE_* constants describing the type of
     * column.
     * @param weight Weight used to determine the width of the column relative
     * to others.
     * @param show Whether column should be shown initially.
     * @param tip Text to be used as a tooltip for the column header.
     * @param editable Returns whether or not the column is editable.
     */
    public SwvColumnInfo(String header, int columnType, int weight, boolean show, String tip,
        boolean editable)
    {
        // Neither constructor sets labelProvider or editingSupport; they stay null until assigned
        // through the public fields.
        this.header = header;
        // Expected to be a SwvExpressionItem.COLUMN_TYPE_* value; the editing supports compare it
        // against 4, 7 and 8.
        this.columnType = columnType;
        this.weight = weight;
        this.show = show;
        this.tip = tip;
        this.editable = editable;
    }
}
