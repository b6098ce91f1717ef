/*
 * Presents the rows of a wrapped table model in the order of one column, through an index array
 * that maps each shown row to a model row. Every cell read, write and editable check goes through
 * modelIndex. The array is rebuilt by sort whenever the sorting status changes or the wrapped
 * model reports a change, and listeners of this model are then told to refresh. With status 0 the
 * array stays in model order.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/*
 * TableSorter shows the rows of the table model it wraps in the order of one column.
 * A click on a column header sorts by that column; another click on it reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	public TableModel tableModel;

	private int sortColumn = 0;
	// 1 ascending, -1 descending, 0 the wrapped model's own order
	private int status = 0;
	/**
	 * viewToModel[shown row] is the model row; after each sort its length equals the wrapped
	 * model's row count.
	 */
	private Integer[] viewToModel = new Integer[0];

	public TableSorter(TableModel model) {
		tableModel = model;
		tableModel.addTableModelListener(this);
		sort();
	}

	public void setTableHeader(JTableHeader header) {
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JTableHeader h = (JTableHeader) e.getSource();
				int column = h.getColumnModel().getColumn(h.columnAtPoint(e.getPoint())).getModelIndex();
				// A click on the column already sorted ascending sorts it descending; any other
				// click sorts ascending. Clicking column 0 three times gives 1, then -1, then 1.
				setSortingStatus(column, column == sortColumn && status == 1 ? -1 : 1);
			}
		});
	}

	public void setSortingStatus(int column, int status) {
		sortColumn = column;
		this.status = status;
		sort();
		fireTableDataChanged();
	}

	public int modelIndex(int viewRow) {
		return viewToModel[viewRow];
	}

	private void sort() {
		// The array is rebuilt in model order each time; Arrays.sort on objects is stable, so rows
		// with equal keys keep their model order.
		viewToModel = new Integer[tableModel.getRowCount()];
		for (int i = 0; i < viewToModel.length; i++)
			viewToModel[i] = i;
		if (status != 0)
			Arrays.sort(viewToModel, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					// Multiplying by status flips every comparison, so -1 reverses the order.
					return status * compareValues(tableModel.getValueAt(a, sortColumn), tableModel.getValueAt(b, sortColumn));
				}
			});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		// Values of one Comparable class compare by their own order; anything else compares as
		// text. Integers 9 and 10 sort as 9, 10, but Integer 10 against String "9" compares "10"
		// with "9" and puts 10 first.
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	// The wrapped model changed: sort its rows again and pass the change on.
	public void tableChanged(TableModelEvent e) {
		sort();
		// HEADER_ROW marks a change of columns, so listeners must rebuild their columns, not just
		// repaint rows.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
