package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

// registry of the text formatters, indexed by slot
public final class TextStyles
{

	private static final int MAX_STYLES = 6;
	
    private static TextStyle[] styles;

    static
    {
        MultiME.classLoaded( "ca" );
    }
    
    /**
     * Class constructor — allocates the styles array
     */
    public TextStyles()
    {
        styles = new TextStyle[MAX_STYLES];
    }
    
    /**
     * Checks if the specified slot holds a loaded style.
     */
    private static boolean isSlotFilled( int slot )
    {
        if( slot < 0 || slot >= MAX_STYLES || styles == null ) return false;
        
        if( styles[ slot ] == null ) return false;
    
        return true;
    }
    
    /**
     * Returns the style at the specified slot or null when out of range or empty.
     */
    public static TextStyle getStyle( int slot )
    {
        if( !isSlotFilled( slot )) return null;
        
        return styles[ slot ];
    }
    
    /**
     * Loads styled formatters from the font files under prefix and assigns 
     * each one to its slot. Slot 0 gets a plain formatter.
     */
    public static void loadStyles( int[] slots, String[] styleNames, String prefix )
    {
        styles[ 0 ] = new TextRenderer2();
        
        for( int i = 0; i < slots.length; i++ )
        {
            BitmapFont formatter = new BitmapFont();
            formatter.loadFont( prefix, styleNames[ i ] );
            styles[ slots[ i ]] = formatter;
        }
    }
    
    /**
     * Loads a styled formatter into the last slot and returns it.
     */
    public static TextStyle createStyle( int id, String prefix, String styleName )
    {
        BitmapFont formatter = new BitmapFont();
        formatter.loadFont( prefix, styleName );
        
        styles[ MAX_STYLES - 1 ] = formatter;
        
        return formatter;
    }
    
    /**
     * Always writes slot 4.
     */
    public static void setFallbackStyle( TextStyle formatter )
    {
        styles[ MAX_STYLES - 2 ] = formatter;
    }
    
    /**
     * Draws text through the formatter in the given slot;
     * returns 0 when the slot is empty.
     */
    public static int drawStyled( Graphics g, String text, int x, int y, int mode, int slot )
    {
        if( !isSlotFilled( slot )) return 0;
        
        return styles[ slot ].drawString( g, text, x, y, mode );
    }

    /**
     * Measures the width of a single character for the selected style.
     */
    public static int charWidth( char c, int slot )
    {
        if( !isSlotFilled( slot )) return 0;
        
        return styles[ slot ].getCharWidth( c );
    }

    /**
     * Measures the width of a whole string.
     */
    public static int stringWidth( String text, int slot ) 
    {
        if( !isSlotFilled( slot )) return 0;
        
        return styles[ slot ].getStringWidth( text );
    }

    /**
     * Returns the effective line height of the formatter.
     */
    public static int getLineHeight( int slot )
    {
        if( !isSlotFilled( slot )) return 0;
                  
        return styles[ slot ].getFontHeight();
    }

    /**
     * Wraps text using the formatter in the selected slot.
     */
    public static String[] wrapText( String text, int width, int mode, int slot )
    {
        if( !isSlotFilled( slot )) return null;
        
        // Missing or empty slots give null here, while the measuring methods return 0.
        return styles[ slot ].wrap( text, width, mode, true );
    }

	public static void staticClinitSuperClone() {
        MultiME.classLoaded( "ca" );
    }

    /**
     * After this every getter returns null or 0 until a new instance is built.
     */
    public static void staticSuperCleaningRoutine() {
        styles = null;
    }

}
