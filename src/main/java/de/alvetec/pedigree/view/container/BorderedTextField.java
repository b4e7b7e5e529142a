/*
 * Text field with a light gray line on its left and bottom edges and a small inner padding.
 */
package de.alvetec.pedigree.view.container;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class BorderedTextField extends JTextField {

    public BorderedTextField(String prev) {
        super(prev);        
        // The empty inner border keeps the text 3 pixels off the gray left line.
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(0, 3, 2, 0)));
    }

}
