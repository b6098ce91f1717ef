import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell as usual but sets its tooltip. The tooltip is either plain text or HTML with a
 * break inserted at roughly every 60 characters.
 */
public class ToolTipRenderer extends DefaultTableCellRenderer {

    // false means just need a tooltip, true means return as a wrapped line
    boolean useWordWrap;

    public ToolTipRenderer(boolean wrapping) {

        useWordWrap = wrapping;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {

        String rendered = "";
        // An empty cell renders as an empty string, as the base renderer shows it
        if (value == null) {
            value = "";
        }

        if (useWordWrap) {

            // Inset HTML line breaks after 60 characters
            rendered = "<html>" + value.toString() + "</html>";
            int start = 0;
            
            while (start < rendered.length()) {
                
                int j = rendered.indexOf(" ",start + 60);
                if ( j >= rendered.length() || j < 0) {
                    break;
                }
                rendered = rendered.substring(0,j) + "<br>" +
                        rendered.substring(j);
                
                start = j;
            }

        } else {
            rendered = value.toString();
        }

        // Trim off end breaks as they make it messy
        setToolTipText(removeEndbrs(rendered));

        // The cell shows the raw value. Only the tooltip carries the wrapped form.
        return super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row,
            col);
    }

    // Chop off final breaks to make things pretty
    private String removeEndbrs(String s) {

        while (s.endsWith("<br>")) {
            s = s.substring(0, s.length() - 4);
        }
        return (s);
    }
}
