/*
 * Shows one radio button per Confidence constant in a single ButtonGroup and keeps the
 * controller's confidence in step with the user's choice. The constructor reads the controller's
 * current value first, so the matching button starts selected. A click maps the button's name back
 * to its constant and goes through setConfidence, which stores it, forwards it to the controller
 * and selects the matching button.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ConfidenceRadioPanel extends JPanel implements ActionListener
    {
    private RiskSubscriptionController controller = null;

    private Confidence confidence = null;
    /**
     * Kept in the order of Confidence.values(); each button's name is its constant's name, the key
     * used to map a button back to its value.
     */
    private JRadioButton[] buttons = null;

    public ConfidenceRadioPanel(RiskSubscriptionController c)
        {
        controller = c;
        confidence = controller.getConfidence();

        ButtonGroup bg = new ButtonGroup();
        Confidence[] conf = Confidence.values();
        buttons = new JRadioButton[conf.length];
        for (int i = 0; i < conf.length; i++)
            buttons[i] = createButton(conf[i], bg);
        }

    private JRadioButton createButton(Confidence c, ButtonGroup bg)
        {
        JRadioButton b = MenuItemFactory.createRadioButton("");
        b.setName(c.name());
        b.setText(c.getCaption());
        b.addActionListener(this);
        b.setSelected(confidence == c);
        add(b);
        bg.add(b);

        return b;
        }

    @Override
    public void actionPerformed(ActionEvent e)
        {
        Object src = e.getSource();
        if (src instanceof JRadioButton)
            {
            Confidence confidence = Confidence.valueOf((((JRadioButton) src).getName()));
            setConfidence(confidence);
            }
        }

    public Confidence getConfidence()
        { return confidence; }

    public Confidence getSelectedConfidence()
        { return getConfidence(); }

    public void setConfidence(Confidence confidence)
        {
        this.confidence = confidence;

        // Calling setSelected on a radio button fires no ActionEvent, so selecting here does not
        // call back into actionPerformed.
        controller.setConfidence(confidence);
        for (JRadioButton b : buttons)
            if (confidence.name().equals(b.getName()))
                {
                b.setSelected(true);
                break;
                }
        }

    }
