package de.zalronix.essentials.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.Timer;

/**
 * Stand-in for the outside GUI library, which no registry serves: a button that runs its Action on a
 * click and, chosen in its popup menu (right click), again every given number of seconds, or "off".
 */
public class JTimerButton extends JButton {

    private static final long serialVersionUID = 1L;

    private final Timer timer = new Timer(0, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (getAction() != null) {
                getAction().actionPerformed(new ActionEvent(JTimerButton.this, ActionEvent.ACTION_PERFORMED, "timer"));
            }
        }
    });

    public JTimerButton(int[] seconds) {
        JPopupMenu menu = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        addInterval(menu, group, "off", 0).setSelected(true);
        for (int s : seconds) {
            addInterval(menu, group, s + " s", s);
        }
        setComponentPopupMenu(menu);
    }

    private JRadioButtonMenuItem addInterval(JPopupMenu menu, ButtonGroup group, String text, final int seconds) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timer.stop();
                if (seconds > 0) {
                    timer.setDelay(seconds * 1000);
                    timer.setInitialDelay(seconds * 1000);
                    timer.start();
                }
            }
        });
        group.add(item);
        menu.add(item);
        return item;
    }

}
