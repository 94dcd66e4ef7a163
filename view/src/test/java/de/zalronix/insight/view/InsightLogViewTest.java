/*
 * Drives an InsightLogView in real Swing windows, reading and acting on its components on the
 * event dispatch thread the way a user would. It finds components by walking the container tree by
 * type and finds dialogs by title among the open windows. The first test checks table contents,
 * the detail dialog opened by a double click, and the refresh button. The second checks that a
 * failing provider brings up an error dialog. The third checks that a new panel's table starts
 * empty. Every window is disposed after each test.
 */
package de.zalronix.insight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.insight.api.data.InsightMessage;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.api.nop.NOPInsightMessageIndex;
import de.zalronix.insight.view.api.InsightColumn;
import de.zalronix.insight.view.api.InsightColumnType;
import de.zalronix.insight.view.api.InsightConfiguration;
import de.zalronix.insight.view.panel.InsightLogPanel;
import de.zalronix.insight.view.panel.InsightMessageDetailPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jdesktop.swingx.JXTable;
import org.junit.After;
import org.junit.Test;

/**
 * Opens real windows: run with a display (xvfb-run here).
 */
public class InsightLogViewTest {

    private final List<InsightMessage> messages = new ArrayList<>();
    private JFrame frame;

    private static InsightMessage message(String text, long timestamp, InsightProperty... properties) {
        // The text also builds the execution id, so "second" has the id "exec-second", which the
        // table and detail assertions expect.
        InsightMessage message = new InsightMessage("shop.orders", "exec-" + text, "db", text, null, properties);
        message.setTimestamp(timestamp);
        return message;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> find(Component root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    private static <T extends Component> T first(Component root, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing matches, which fails the test at that
        // point.
        return find(root, type, new ArrayList<T>()).get(0);
    }

    private static Window window(String title) {
        for (Window window : Window.getWindows()) {
            // Only showing JDialogs count, so dialogs already disposed by earlier steps are
            // ignored.
            if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
                return window;
            }
        }
        return null;
    }

    private InsightLogView show(InsightLogView view) throws Exception {
        // Builds and shows the frame on the event dispatch thread and waits until it is visible.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.add(view.getComponent());
            frame.setSize(800, 300);
            frame.setVisible(true);
        });
        return view;
    }

    @After
    public void closeWindows() {
        // Disposes every window, including dialogs a test opened, so none carry over into the next
        // test.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void tableListsMessagesAndDoubleClickShowsTheSelectedOne() throws Throwable {
        messages.add(message("first", 0L, new InsightProperty("user", "ann"), new InsightProperty("n", 7)));
        // 86400000 ms is one day, so this message falls one day after the epoch.
        messages.add(message("second", 86400000L));
        InsightConfiguration configuration = new InsightConfiguration("yyyy-MM-dd", new InsightColumn(InsightColumnType.DATE),
                new InsightColumn(InsightColumnType.MESSAGE, "Text"), new InsightColumn(InsightColumnType.EXECUTIONID));
        // The provider returns a fresh copy of the list on each call, so messages added later
        // appear only after a refresh.
        InsightLogView view = show(new InsightLogView(index -> new ArrayList<>(messages), new NOPInsightMessageIndex(), configuration));
        view.updateMessages();

        // Runs on the event dispatch thread; a failed assertion reaches the caller wrapped in an
        // InvocationTargetException, hence the throws Throwable.
        SwingUtilities.invokeAndWait(() -> {
            JXTable table = first(view.getComponent(), JXTable.class);
            assertEquals(2, table.getRowCount());
            assertEquals("Text", table.getColumnName(1));
            // Date cells hold text formatted with the configured pattern; DateFormatUtils uses the
            // default time zone.
            assertEquals(DateFormatUtils.format(86400000L, "yyyy-MM-dd"), table.getValueAt(1, 0));
            assertEquals("second", table.getValueAt(1, 1));
            assertEquals("exec-second", table.getValueAt(1, 2));

            table.setRowSelectionInterval(1, 1);
            Rectangle cell = table.getCellRect(1, 0, true);
            // A click count of 2 at a point inside row 1 acts as a double click on the selected
            // row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    cell.x + 1, cell.y + 1, 2, false, MouseEvent.BUTTON1));
            InsightMessageDetailPanel details = first(window("Message details"), InsightMessageDetailPanel.class);
            List<JTextComponent> fields = find(details, JTextComponent.class, new ArrayList<JTextComponent>());
            // Field positions follow tree order: index 0 shows the id, 3 the execution id and 5
            // the text.
            assertEquals(messages.get(1).getId(), fields.get(0).getText());
            assertEquals("second", fields.get(5).getText());

            table.setRowSelectionInterval(0, 0);
            // Changing the selection refreshes the open dialog without another double click.
            assertEquals("first", fields.get(5).getText());
            assertEquals("exec-first", fields.get(3).getText());
            JTable properties = first(details, JTable.class);
            assertEquals(2, properties.getRowCount());
            assertEquals("user", properties.getValueAt(0, 0));
            // Property values stay typed, so the cell holds the Integer 7 rather than text.
            assertEquals(7, properties.getValueAt(1, 1));

            messages.add(message("third", 2 * 86400000L));
            for (AbstractButton button : find(view.getComponent(), AbstractButton.class, new ArrayList<AbstractButton>())) {
                if ("Refresh".equals(button.getText())) {
                    // Clicking "Refresh" reloads from the provider; the row count then includes
                    // the message added above.
                    button.doClick();
                }
            }
            assertEquals(3, table.getRowCount());
        });
    }

    @Test
    public void failingProviderBringsAnErrorDialog() throws Exception {
        // The provider throws on every call, so each update fails.
        InsightLogView view = show(new InsightLogView(index -> {
            throw new IllegalStateException("index down");
        }, new NOPInsightMessageIndex()));
        // The update runs on its own thread, so the test thread stays free to look for the dialog
        // while it runs.
        Thread update = new Thread(view::updateMessages);
        update.start();
        Window dialog = null;
        // Polls every 50 ms, up to 100 times, so it waits at most about five seconds for the
        // dialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            dialog = window("Error");
        }
        // If no dialog appeared, the search finds nothing and get(0) fails the test.
        assertTrue(find(dialog, JOptionPane.class, new ArrayList<JOptionPane>()).get(0).getMessage().toString().contains("internal error"));
        dialog.dispose();
        // Closing the dialog lets the update thread finish; join waits at most five seconds.
        update.join(5000);
    }

    @Test
    public void defaultPanelIsEmpty() {
        // A panel made with the no-argument constructor has no rows.
        assertEquals(0, first(new InsightLogPanel(), JXTable.class).getRowCount());
    }
}
