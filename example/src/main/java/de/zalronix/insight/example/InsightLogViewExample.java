/*
 * Traces three messages to the example.shop logger through whatever binding InsightLoggerFactory
 * finds, then shows them in an InsightLogView inside a window. The view is given a function that
 * picks this logger's messages from an index, and it is filled once the window is visible.
 */
package de.zalronix.insight.example;

import de.zalronix.insight.api.InsightLogger;
import de.zalronix.insight.api.InsightLoggerFactory;
import de.zalronix.insight.api.data.InsightProperty;
import de.zalronix.insight.view.InsightLogView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Traces a few messages through the Insight logger and shows them in the Insight log view.
 */
public class InsightLogViewExample {

    private static final String LOGGER_NAME = "example.shop";

    public static void main(String[] args) {
        InsightLogger logger = InsightLoggerFactory.getLogger(LOGGER_NAME);
        logger.trace("http", "Request ${path} from #{user}", new InsightProperty("path", "/orders"), new InsightProperty("user", "ann"));
        // The third argument is the payload, so orderId fills ${orderId} while total only travels
        // along as a property.
        logger.trace("db", "Order ${orderId} stored", "order 42", new InsightProperty("orderId", 42), new InsightProperty("total", 19.99));
        logger.trace("mail", "Confirmation sent to #{user}", new InsightProperty("user", "ann@example.org"));

        // Swing components must be built and shown on the event dispatch thread, which invokeLater
        // arranges.
        SwingUtilities.invokeLater(() -> {
            InsightLogView view = new InsightLogView(index -> index.listMessages(LOGGER_NAME));
            JFrame frame = new JFrame("Insight log view");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(view.getComponent());
            frame.setSize(1000, 400);
            frame.setVisible(true);
            view.updateMessages();
        });
    }

}
