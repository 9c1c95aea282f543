/*
 * Records screen size and centre in public fields, filled once by the constructor from the local
 * AWT graphics environment.
 */
package com.evbeza;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class JspmGraphicsEnvironment {
    
    public int 			offX;
    public int 			offY;
    public int 			maxX;
    public int 			maxY;
    public int 			centerX;
    public int 			centerY;
    private Rectangle     	gr;
    
    /**
     * Creates a new instance of JspmGraphicsEnvironment
     */
    
    public JspmGraphicsEnvironment() {
        
        offX 		= 0;
        offY 		= 0;
        maxX 		= 0;
        maxY 		= 0;
        centerX		= 0;
        centerY		= 0;
        gr		= new Rectangle (0,0,0,0);
        
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice[] gs = ge.getScreenDevices();
	
	// Each pass overwrites the fields, so the values come from the last device listed; offX and
	// offY stay 0. Integer division gives a 1366x768 screen the centre 683,384.
	for (int j = 0; j < gs.length; j++) {
		gr = gs[j].getDefaultConfiguration().getBounds();

                maxX = gr.width;
                maxY = gr.height;
                
                centerX = gr.width/2;
                centerY = gr.height/2;
        }
    }
}
