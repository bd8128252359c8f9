/*
 * Keeps a bounded list of wrapped chat lines and draws, scrolls and selects them inside a framed
 * panel. addMessage builds a header from an optional timestamp and the sender name, then splits
 * the body into plain text and smiley or icon parts. It wraps these parts onto TextLayout lines
 * through layoutLines and createLine, trims the oldest lines, and then moves the selection or the
 * scroll position. All lines of one message share a group id taken from messageCounter, and
 * selection, highlighting and the getSelected methods work on whole groups. When followTail is
 * true, key input moves the selection; when it is false, key input only scrolls. relayout
 * recomputes the visible rows whenever the view switches between its collapsed and expanded
 * heights.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Strings;
import galaxy.Painter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

// Scrollable chat/message view with line wrapping,
// collapsed/expanded modes and optional timestamps.
public final class ChatView extends BaseView
{
    // max number of chat lines accumulated by this view
    private int maxLines = 50;
    
    // line list
    private Vector entries;
    
    // distance from the right side used by the text wrapper
    private int marginWidth;
    
    // height reserved above the first line: header offset plus gap
    private int contentTop;
    /**
     * Set by relayout to topPadding plus the header height; contentTop is this value plus
     * gapHeight.
     */
    private int contentY;
    
    // height of a single line
    private int lineHeight;
    
    // number of vertical pixels between the top of the widget and
    // the header of the first shown message
    private static int topPadding;
    
    // number of vertical pixels between the end of the header
    // of the first shown message the text start
    private static int gapHeight;
    
    // number of pixels the text is inset from the left edge
    private static int contentIndent;
    
    // extra horizontal space reserved on the right side
    private static int sideSpacing;
    
    // scrollbar attached to the widget border
    private ScrollBar scrollBar;
    
    // heights used when toggling expanded/collapsed state
    private int collapsedHeight;
    /**
     * Both heights stay 0 until setHeights is called, and relayout passes whichever one matches
     * the expanded flag to setBounds.
     */
    private int expandedHeight;
    
    // true while the view is in its expanded state
    private boolean expanded;
    
    // index of the currently highlighted item and the group
    // id of the message it belongs to
    private int selectedIndex;
    /**
     * Group ids come from messageCounter, so every wrapped line of one message holds the same id;
     * -1 means the index was outside entries.
     */
    private int selectedGroup;
    
    // when true keeps scrolling to the newest message and
    // auto-selects each new incoming line
    private boolean followTail = true;
    
    // timestamp of last user activity
    private long lastActivityTime;
    
    /**
     * In milliseconds: 300 * 1000 is five minutes without activity before update adds the idle
     * notice.
     */
    private long idleTimeout = 300 * 1000;
    
    // set once the idle prompt has been shown for the current timeout period
    private boolean idleWarningShown;
    
    // controls whether incoming messages get a leading timestamp
    private static boolean timestampsEnabled;
    
    // incremented for each
    // appended message
    private int messageCounter;
    
    // used to detect double tap inside the widget
    private long lastTapTime;
    /**
     * Milliseconds: a second press within 500 ms of the first counts as a double tap.
     */
    private long doubleTapWindow = 500;
    
    // hit test rectangles for three buttons:
    // index 0 — left side
    // index 1 — right side
    // index 2 — placed once in the constructor
    private Rect[] scrollButtons;
    
    // width of the "[50]" debug tag plus padding
    private static int tagWidth;
    
    // time of the last pointer release that selected a line
    private long lastTouchTime;
    
    // gap height kept while the expanded state sets it to zero
    private int savedHeight;
    
    // value returned for the portrait layout
    public static int portraitValue;
    
    // value returned for the landscape layout
    public static int landscapeValue;
    
    /**
     * Switches both drawDebugTag and the width returned by getTagWidth.
     */
    private static boolean debugOverlay;
	/**
	 * Only setDisplayMode and getDisplayMode read or write this field in this class.
	 */
	private static int displayMode;

    /**
     * These are shared defaults; the constructor then overwrites contentIndent, topPadding,
     * gapHeight and tagWidth for every view, since they are static.
     */
    static
    {
        MultiME.classLoaded( "c" );
        topPadding = 4;
        gapHeight = 4;
        contentIndent = 5;
        sideSpacing = 12;
        // Timestamps are static, so setTimestamps switches them for every view at once.
        timestampsEnabled = true;
        tagWidth = 20;
        // getPrimaryWidth and getSecondaryWidth pick between these two values according to
        // GameScreen.landscape.
        portraitValue = 10;
        landscapeValue = 58;
        debugOverlay = true;
        displayMode = 0;
    }
    

    // initializes the widget, computes text dimensions, button
    // positions and builds the scroll button hit areas
    public ChatView(KeyInput host)
    {
        super(host);
        
        // Every row, every highlight bar and the pointer-to-row mapping use this height. relayout
        // divides by it, so it must not be zero.
        lineHeight = FontRegistry.getLineHeight(2);
        cyclic = true;
        entries = new Vector();
        scrollBar = new ScrollBar();
        
        setSelectable(false);
        
        // These assignments write static fields, so they replace the static initializer values for
        // every ChatView. savedHeight copies gapHeight (2) so that the first collapsed relayout
        // restores a gap of 2.
        contentIndent = 12;
        topPadding = 0;
        gapHeight = 2;
        savedHeight = gapHeight;
        
        // dimensions of a vertical scroll button
        int imageHeight = GuiResources.getSpriteImage(GuiResources.spritePanelButton).
            getHeight();
        // The hit area is taller than the button sprite. A 20-pixel sprite gives a 55 x 50
        // rectangle.
        int bh = imageHeight + 30;
        int bw = 55;
        
        // All three rectangles start at the origin. relayout later positions indexes 0 and 1, and
        // only index 2 is placed here.
        scrollButtons = new Rect[3];
        for(int i = 0; i < 3; i++)
        {
            scrollButtons[ i ] = new Rect(0, 0, bw, bh);
        }
        
        // bh is reused here as the top-left panel corner height minus 5, which becomes the
        // vertical origin of the third rectangle at the right screen edge.
        bh = GuiResources.getSpriteImage(GuiResources.spritePanelTopLeft).getHeight() - 5;
        scrollButtons[2].setOrigin(GameScreen.screenWidth, bh);
        
        // The width of "[50]" in style 3 plus 4 pixels of padding; getTagWidth reports it only
        // while debugOverlay is set.
        tagWidth = 4 + FontRegistry.stringWidth("[50]", 3);
        // With the initializer's sideSpacing this is 12 + 12 = 24, so a 240-pixel-wide view wraps
        // text at 216 pixels.
        marginWidth = contentIndent + sideSpacing;
    }

    // splits a string at the markup tags (smiley codes) found by SmileyGrid
    // into a sequence of TextPart objects.
    // at most 10 tags are processed
    private static Vector splitMarkup( String source, int maxItems ) 
    {
        // rest holds the tail still to be scanned. A null source leaves parts empty.
        String rest = source;     
        Vector parts = new Vector();   
        int count = 0;
                          
        // state 0 keeps the loop running and -1 ends it; each branch below sets -1 once the text
        // is used up.
        int state = 0;                        
        try
        {            
            while( state == 0 )
            {        
                if (rest == null ) 
                {     
                  state = -1;                               
                } else {
                    // After ten codes have been converted, the remaining text is added as a single
                    // plain part and is not scanned further.
                    if( count == 10 ) 
                    {
                        parts.addElement( new TextPart( rest, -1, -1));
                        state = -1;                                                  
                    }else {
                        String tag = "";                                   
                        String[] found = SmileyGrid.findCode( rest );                                                    
                        // When no more codes are found, the whole remaining tail becomes one plain
                        // part.
                        if( found == null )
                        {
                            parts.addElement( new TextPart( rest, -1, -1));
                            state = -1;                            
                        }else {
                            tag = found[ 0 ];
                            // findCode returns the code, its start offset and the smiley id
                            // (1000 + cell), both as decimal strings.
                            int start = Integer.parseInt( found[ 1 ] );
                            // Text in front of the code becomes its own plain part, and a code at
                            // offset 0 adds none. For "hi :)" with the code at 3, the parts are
                            // "hi " and then the smiley.
                            if( start > 0 ) {
                                String before = rest.substring( 0, start );
                                parts.addElement( new TextPart( before, -1, -1));                                                                                
                            }                                            
                            int smileyId = Painter.toInt( found[ 2 ] );
                            // The smiley part holds the frame item for its id and keeps the code
                            // text as its string.
                            parts.addElement( new TextPart( SmileyGrid.getFrameItem( smileyId ), tag, -1));                                                                                        
                            // Scanning resumes just after the code. An empty tail ends the loop so
                            // that no empty plain part is added.
                            rest = rest.substring( start + tag.length() );
                            if( rest.length() == 0 )
                            {
                                state = -1;
                            }                            
                            count ++;
                        }
                    }
                }
            }
        } catch( Exception e ) {}
                            
        // Any exception, such as a non-numeric offset in parseInt or a bad substring range, ends
        // the scan and returns the parts collected so far.
        return parts;
    }

    // appends a new message to the log.
    // first splits the message into wrapped text
    // lines, embedded styled parts and then stores
    // everything as TextLayout objects
    public final TextLayout addMessage( String name, int value, String text, ViewEntry icon )
    {
        // Type 4 with no background color (-1): the body becomes "* name: ", then the icon, then
        // the text, and no header lines are made.
        return addMessageInternal( name, value, text, 4, -1, icon );
    }

    /**
     * Same path with a caller-chosen type and color and no icon.
     */
    public final TextLayout addMessage( String name, int value, String text, int type, int color )
    {
        return addMessageInternal( name, value, text, type, color, null );
    }

    // does the work of both addMessage overloads
    private TextLayout addMessageInternal( String name, int value, String text, int type, int color, ViewEntry icon )
    {
        // Null or empty text adds no lines, leaves messageCounter unchanged and returns null.
        if( text == null ) return null;      
        if( text.length() == 0 ) return null;
                            
        // Taken before anything is added; the non-follow branch below uses these to decide whether
        // to jump to the end.
        int previousCount = itemCount;
        
        int lastVisible = topIndex + visibleRows;
        // For example, topIndex 10 with 5 visible rows and 15 items counts as being at the end.
        boolean atEnd = lastVisible >= itemCount;
        
        TextLayout entry = null;
        // Any exception stops the remaining steps, and the last line created so far (possibly
        // null) is returned.
        try
        {  
        
        String stamp = "";
        
        if( timestampsEnabled )
        {
            stamp = Painter.formatTime( System.currentTimeMillis() );
            stamp = "(" + stamp + ") ";
        }
        
        // Each "<br>" becomes a space, so the message always lays out as one flowing paragraph.
        text = Painter.replace( text, "<br>", " " );
        String escapedName = TextStyle.escape( name );
        
        // With a name, the header reads stamp + name + ":" and the body gets a leading space, so
        // "Ann" with "hi" gives the header "(S) Ann:" and the body " hi".
        if( name != null )
        {
            name = stamp + escapedName + ":";
            text = " " + text;
        }
        
        // Saved before any stamp is added; type 4 uses it so that its body carries no timestamp.
        String plainText = text;
        
        // Type 1 never stamps the body. Type 5 keeps the stamp only in the header and makes a
        // stamp-only header when there is no name. Every other type prefixes the body with the
        // stamp.
        if( timestampsEnabled && type != 1 )
        {
            if( type == 5 )
            {
                if( name == null )
                {
                    name = stamp;
                }
            }else{
                text = stamp + text;
            }
        }
        
        // The counter goes up before any line is created, so it becomes this message's group id;
        // the first message after clear gets group 1.
        messageCounter ++;
        
        Vector segments = null;
        
        // Only types 1 and 5 are scanned for smiley codes. Type 4 gets the icon layout, and any
        // other type gets one plain part.
        if( type == 1 || type == 5 )
        {
            segments = splitMarkup( text, 10 );
        } else if( type == 4 )
        {
            segments = new Vector();
            segments.addElement( new TextPart( "* " + escapedName + ": ", -1, -1 ));
            segments.addElement( new TextPart( icon, "", -1 ));
            segments.addElement( new TextPart( plainText, -1, -1 ));
            // Clearing name skips the header loop, because type 4 already has the name inside its
            // first segment.
            name = null;
        } else {
            segments = new Vector();
            segments.addElement( new TextPart( text, -1, -1 ));                        
        }
                        
        int layoutWidth = width - marginWidth;
        
        if( name != null )
        {      
            // The header may wrap onto several lines; each becomes its own TextLayout in the same
            // group.
            String[] breaks = FontRegistry.wrapText( name, layoutWidth, -1, 1 );
            int[] inds = TextStyle.getSlots();
            if( breaks != null )
            {
                // Each wrapped header piece opens its own line in this group. entry ends as the
                // last header line, so the body continues on it.
                for( int i = 0; i < breaks.length; i ++ )
                {
                    entry = createLine( entries, messageCounter, layoutWidth, color, value, escapedName );
                    
                    int lineWidth = FontRegistry.stringWidth( breaks[ i ], 1 );
                    entry.addText( breaks[ i ], 1, lineWidth );
                    
                    // Header lines whose index appears in the slots from TextStyle.getSlots() are
                    // marked.
                    if( Painter.contains( i, inds ))
                    {
                        entry.setTrimEnd( true );
                    }

                }
            }
        }
        
        
        // Without a header, the body starts on a fresh line.
        if( entry == null )
        {
            entry = createLine( entries, messageCounter, layoutWidth, color, value, escapedName );
        }
        
        // Bodies of types 1 and 5 use style 2 and all others use style 1; header pieces were
        // always measured and drawn in style 1.
        int style = 1;
        
        if( type == 1 || type == 5 )
        {
            style = 2;
        }
            
        layoutLines( entries, segments, entry, style, layoutWidth, messageCounter, color, value, escapedName );
        
        // itemCount must follow the trimmed size before any scrolling or selecting, because both
        // clamp against it.
        int removed = trimOverflow();
        itemCount = entries.size();
        
        // Removing lines from the front shifts every index down. With 3 removed and topIndex 20,
        // the view moves to 17, so the same lines stay on screen.
        if( removed > 0 )
        {
            scrollTo( topIndex - removed, false );
            if( followTail )
            {
                selectedIndex -= removed;
            }
        }
        
        // If the selection was on the previous message (or this is the first message), it follows
        // to the newest line. Otherwise the same index is selected again to refresh its group and
        // keep it in view. For example, with selectedGroup 6 and counter 7, the newest line is
        // selected.
        if( followTail )
        {
            if( selectedGroup == messageCounter - 1 || messageCounter == 1 )
            {
                selectIndex( itemCount - 1 );
            }else{
                selectIndex( selectedIndex );
            }
        }else{
            // && binds tighter than ||. The view jumps to the end either when the list first grows
            // past one screen from the top, or when it was already showing the last line;
            // otherwise the user's scroll position is left alone.
            if( topIndex == 0 && itemCount > visibleRows && previousCount < visibleRows || atEnd )
            {
                scrollTo( itemCount, false );
            }
        }
        
        updateScrollBar();
        scrollBar.setOffset( topIndex );
                
        // Named type 1 or 5 messages and all type 2 messages restart the idle timer. The type 3
        // idle notice does not, so it cannot reset its own timer.
        if( type == 1 || type == 5 ) 
        {                             
          if( name != null )
          {
            lastActivityTime = System.currentTimeMillis();
            idleWarningShown = false;
          }
        }
        
        if( type == 2 )
        {
            lastActivityTime = System.currentTimeMillis();
            idleWarningShown = false;
        }
        
        } catch( Exception e ) {}
        
        // Returns the last TextLayout created for this message.
        return entry;
    }

    /**
     * Lays segments onto TextLayouts, creating a new line in the same group whenever the current one
     * is full.
     */
    private static void layoutLines( Vector entries, Vector segments, TextLayout entry, int style, int width, int groupId, int color, int value, String name )
    {
                
    // An exception stops the layout and leaves the lines already appended in entries.
    try {
        int count = segments.size();
        for( int i = 0; i < count; i ++ )
        {
            TextPart segment = ( TextPart )segments.elementAt( i );
            
            // Kind 1 is plain text; any other kind is a view part, such as a smiley or icon,
            // placed with addView.
            int segType = segment.getKind();
            
            if( segType == 1 )
            {
                String text = segment.getText();
                if( text == null || text.equals( "" )) continue;
                                
                // A whitespace-only final part ends the layout without adding anything, so a
                // message never gets a trailing blank line.
                if( i == count - 1 && text.trim().equals( "" ))
                {
                    return;
                }
                
                // With less than 20 pixels left, the text starts on a new full-width line and its
                // leading spaces are trimmed, so the line does not begin with a blank.
                int avail = entry.getRemaining();
                
                if( avail < 20 )
                {
                    entry = createLine( entries, groupId, width, color, value, name );
                    avail = width;
                    text = Painter.trimLeft( text );
                }
                
                int index = 0; 
                
                // Each pass after the first opens a new full-width line, so every wrapped piece
                // after the first gets its own line in the same group.
                while( true )
                {
                    
                    if( index > 0 )
                    {
                        entry = createLine( entries, groupId, width, color, value, name );
                        avail = width;
                        
                        text = Painter.trimLeft( text );
                            
                    }
                    
                    index ++;
                     
                    if( text.length() <= 0 ) break;
                    
                    // Only the first wrapped piece is used. The rest of the text is wrapped again
                    // on the next pass against the full width.
                    String[] breaks = FontRegistry.wrapText( text, avail, 1, style );
                    String piece = breaks[ 0 ];
                    
                    int pieceWidth = FontRegistry.stringWidth( piece, style );
                    entry.addText( piece, style, pieceWidth );
                    
                    // A break count above zero marks the line trimEnd, and getSelectedText then
                    // joins the next line without a space.
                    if( TextStyle.getBreakCount() > 0 )
                    {
                        entry.setTrimEnd( true );
                    }
                                            
                    int pieceLen = piece.length();
                    
                    // Resume at the piece length minus TextStyle's break count: a 12 char piece
                    // with 1 break resumes at index 11.
                    int nextIndex = pieceLen - TextStyle.getBreakCount();
                    // When the piece consumed the whole text, this part is finished.
                    if( nextIndex >= text.length() ) break;
                    
                    text = text.substring( nextIndex );
                     
                }
                
            }else{
                
                // A view part that does not fit in the remaining width moves to a new line.
                if( entry.getRemaining() < segment.getMinWidth() )
                {
                    entry = createLine( entries, groupId, width, color, value, name );
                }
                
                entry.addView( segment.getStyle(), segment.getText() );
            
            }
            
        }
        
      } catch( Exception e ) {}
    }

    /**
     * Drops lines from the front until only maxLines remain and returns how many were dropped; 53
     * lines with a limit of 50 removes 3. A long message at the top can lose only its first lines.
     */
    private int trimOverflow()
    {
        int trimmed = 0;
        
        if( entries.size() > maxLines )
        {
            trimmed = entries.size() - maxLines; 
            for( int i = 0; i < trimmed; i ++ )
            {
                entries.removeElementAt( 0 );
            }
        }
        
        return trimmed;
    }

    /**
     * The new limit is applied only at the next addMessage, because trimOverflow runs nowhere
     * else.
     */
    public final void setMaxLines( int count ) 
    {
        maxLines = count;
    }

    /**
     * Creates a TextLayout and appends it to entries, so callers must not add it again.
     */
    private static TextLayout createLine( Vector entries, int groupId, int width, int color, int value, String name )
    {
        // Value and label are copied onto every line, so getSelectedName and getSelectedValue can
        // read them from any line of the group.
        TextLayout line = new TextLayout( groupId, width, color );
        line.setValue( value );
        line.setLabel( name );
        entries.addElement( line );
        
        return line;
    }

    public final void refresh() 
    {
        // Recomputes the layout and keeps the current first visible line.
        relayout( topIndex );
    }

    // updates the widget bounds after the state change,
    // recalculates the content offsets and the number of
    // visible rows
    private void relayout( int index )
    {
        // Expanded mode removes the gap below the header, keeping it in savedHeight to restore on
        // collapse; a relayout while already expanded keeps the saved gap.
        if( expanded )
        {
            if( gapHeight != 0 )
            {
                savedHeight = gapHeight;
            }
            gapHeight = 0;
            setBounds( width, expandedHeight ); 
        } else {        
            gapHeight = savedHeight;
            setBounds( width, collapsedHeight );   
        }
        
        // The header end and the text top are measured from the top of the view, after setBounds
        // has applied the new height.
        contentY = topPadding + getHeaderHeight();
        contentTop = contentY + gapHeight;
        drawHeight = height;
        
        // For example, a height of 100 with contentTop 20 and lineHeight 16 gives 5 rows.
        visibleRows = ( drawHeight - contentTop ) / lineHeight;
        
        Log.sout("drawHeight = " + drawHeight + ", borderH = " + contentTop );
        
        // On screens 160 pixels tall or shorter, the collapsed view keeps at least 3 rows even if
        // they do not fit.
        if( visibleRows < 3 )
        {
            if( !expanded && GameScreen.screenHeight <= 160 )
            {
                visibleRows = 3;
            }
        }
        
        // Applies the scroll position again with the new row count, then syncs the scrollbar with
        // it.
        scrollTo( index, false );
        
        updateScrollBar();
        scrollBar.setOffset( index );
        
        if( scrollButtons != null )
        {
            // Buttons 0 and 1 sit on the left and right edges, 15 pixels above the vertical
            // middle.
            scrollButtons[ 0 ].setPosition( x, y + ( height / 2 - 15 ) );
            scrollButtons[ 1 ].setPosition( x + width - scrollButtons[ 1 ].getWidth(), y + height / 2 - 15 );
        }
    }

    /**
     * The track sits 10 pixels inside the right edge and 4 pixels below the header, with a length
     * of drawHeight - header - 9. With drawHeight 100 and a 16-pixel header, that is 75, or 83
     * when expanded. Its range is visibleRows out of itemCount.
     */
    private void updateScrollBar()
    {       
        int h = getHeaderHeight();
        int px = x + width - 8;
        int py = y + h + 4;
        int length = drawHeight - h - 9;
        
        if( expanded )
        {
            length += 8;
        }
        
        px -= 2;
        
        scrollBar.setGeometry( px, py, length );
        scrollBar.setRange( visibleRows, itemCount );
    }

    // draws the complete widget, including background,
    // scrollbar, buttons, status header and wrapped chat
    // lines with selection highlight
    public final int paint( Graphics g )
    {
        // The background is filled first so that the frame sprites and text draw over it.
        Rect.fillRect( 
            g, x, y, width, height, GuiResources.colorChatBackground );
        
        GuiImage spriteStart; 
        GuiImage spriteEnd; 
        
        int startTransform = 0;
        int endTransform = 0;
        
        // In landscape the two corner sprites swap places and are drawn with transform 2.
        if( !GameScreen.landscape )
        {
            spriteStart = GuiResources.getSprite( GuiResources.spritePanelTopLeft );
            spriteEnd = GuiResources.getSprite( GuiResources.spritePanelTopRight );
        }else {            
            spriteStart = GuiResources.getSprite( GuiResources.spritePanelTopRight );
            spriteEnd = GuiResources.getSprite( GuiResources.spritePanelTopLeft );
            startTransform = 2;
            endTransform = 2;
        }
        
        Painter.drawTransformed( g, spriteStart.getImage(), x, y, startTransform, 0 );
        scrollBar.paint( g );
        
        int borderH = spriteStart.getHeight();
        int borderW = spriteStart.getWidth();
        
        // The top strip spans the screen width minus both corner widths, starting after the left
        // corner.
        int topBarW = GameScreen.screenWidth - ( spriteEnd.getWidth() + borderW );
            
        Painter.tile( g, 
            GuiResources.getSpriteImage( GuiResources.spritePanelTop ), x + borderW, y, topBarW, 0, 0 );
        
        Painter.drawTransformed( g, spriteEnd.getImage(), x + width, y, endTransform, 24 );

        
        // The button sprite is drawn at the vertical middle of both edges, mirrored on the right.
        GuiResources.getSprite( GuiResources.spritePanelButton ).draw( g, x, y + height / 2, 0 );
          
            
        Painter.drawMirrored( g, GuiResources.getSpriteImage( GuiResources.spritePanelButton ), x + width, 
                y + height / 2, 24 );
        
        // Side strips are tiled from below the corner down to the middle, and again from below the
        // button to the bottom, on both edges, so they skip the button area.
        Painter.tile( g, GuiResources.getSpriteImage( GuiResources.spritePanelSide ), x, 
                 y + borderH, 0, height / 2 - borderH, 0 );
         
        Painter.tileMirrored( g, GuiResources.getSpriteImage( GuiResources.spritePanelSide ), GameScreen.screenWidth, 
                 y + borderH, 0, height / 2 - borderH, 24 );
                           
        int buttonHeight = GuiResources.getSprite( GuiResources.spritePanelButton ).getHeight();
        int lowerTop = height / 2 + buttonHeight;
                    
        Painter.tile( g, GuiResources.getSpriteImage( GuiResources.spritePanelSide ), x, 
                 y + lowerTop, 0, height - lowerTop, 0 );
         
        Painter.tileMirrored( g, GuiResources.getSpriteImage( GuiResources.spritePanelSide ), GameScreen.screenWidth, 
                 y + lowerTop, 0, height - lowerTop, 24 );
        
        // A result of -1 from the base paint stops drawing the lines. A positive result means a
        // header was drawn, and the lines start below it.
        int header = super.paint( g );
        
        if( header == -1 ) return -1;
        
        int py = y + topPadding;
        if( header > 0 )
        {
            py += getHeaderHeight();
        }
        
        int px = x + contentIndent;
        
        // endIndex is maintained by BaseView from topIndex and the visible rows.
        for( int i = topIndex; i < endIndex; i ++ )
        {
            // endIndex must not pass entries.size(), or elementAt throws.
            TextLayout line = ( TextLayout )entries.elementAt( i );
            
            int lineGroup = line.getGroup();
            
            int color = line.getColor();
            // With followTail, every line of the selected message is drawn in the selection color
            // instead of its own color.
            if( followTail )
            {
                if( lineGroup == selectedGroup )
                {
                    color = GuiResources.colorSelection;
                }
            }
            // A color of -1 draws no bar. The bar starts 1 pixel left of the text and is width -
            // marginWidth + 2 pixels wide.
            if( color != -1 )
            {
                g.setColor( color );
                g.fillRect( px - 1, py + 1, width - marginWidth + 2, lineHeight );
            }
            line.paint( g, px, py );
            
            py += lineHeight;
        }
                
        return 0;
    }

    public final void clear()
    {
        // Resetting messageCounter makes group ids start again at 1, and clearing the selection
        // keeps it from pointing at removed lines.
        entries.removeAllElements();
        messageCounter = 0;
        selectedGroup = 0;
        selectedIndex = 0;
        itemCount = 0;
        scrollTo( 0, false );
        updateScrollBar();
    }

    public final void reset()
    {
        clear();
        
        // Also restarts the idle timer, so the idle notice cannot appear right after a reset.
        lastActivityTime = System.currentTimeMillis();
        idleWarningShown = false;
    }

    public final int onPointerPressed( int x, int y )
    {
        // Cleared on every press, so getLastTouchTime reads 0 until a release selects a line.
        lastTouchTime = 0;
        
        int handled = super.onPointerPressed( x, y );
        if( handled != 0 ) return handled;
        
        // y is compared directly with the view height.
        if( y < height )
        {
            // double-tap inside the widget jumps to the end,
            // or toggles the expanded state when already there
            if( lastTapTime > 0 && System.currentTimeMillis() - lastTapTime <= doubleTapWindow )
            {
                // Setting -1 uses up this tap, so a third quick tap starts a new pair instead of
                // firing again.
                lastTapTime = -1;
                
                int lastVisible = topIndex + visibleRows;
                // A double tap first scrolls to the newest line. Only when the view is already at
                // the end does it toggle the expanded state.
                if( lastVisible < itemCount )
                {
                    scrollToBottom( false );
                }else{
                    setExpanded( !expanded, false );
                    GameScreen.requestRepaint();
                }
            }else {
                lastTapTime = System.currentTimeMillis();
            }    
        }
        
        return 0;
    }

    public final void onPointerReleased( int x, int y )
    {
        int handled = super.onPointerPressed( x, y );
        if( handled != 0 ) return;
        
        if( y < height )
        {
            y -= getHeaderHeight() + topPadding;
            int index = y / lineHeight;
            if( index > visibleRows - 1 )
            {
                index = visibleRows - 1;
            }
            
            selectIndex( topIndex + index );
        
            // Recorded only after a release that selected a line.
            lastTouchTime = System.currentTimeMillis();
        }
    }

    public final long getLastTouchTime()
    {
        return lastTouchTime;
    }

    public final void resetTouchTime()
    {
        lastTouchTime = 0;
    }

    public final int handleInput()
    {
        int handled = super.handleInput(); 
        // -1 from the base handler means it consumed the input, so nothing here runs.
        if( handled == -1 ) return 0;
        
        scrollResult = 0;        
        
        int delta = 0; 
        
        // Any scroll or repeat movement cancels a pending double tap.
        if( input.getScrollDelta() != 0 || input.getRepeatDelta() != 0 )
        {    
            lastTapTime = -1;
        }
        
        // Up gives -1 and down +1.
        if( input.isUp() ) 
        {
            delta = -1;
        }else if( input.isDown() ) 
        {
            delta = 1; 
        }
        
        // Only while expanded: key 8 held pages up and key 512 held pages down by visibleRows - 1
        // lines. Either overrides the up/down step and sets scrollResult to 1.
        if( expanded )
        { 
            if( input.isKeyHeld( 8 ))    
            {
                delta = -( visibleRows - 1 );  
                scrollResult = 1;
            }else if( input.isKeyHeld( 512 ))
            {
                delta = visibleRows - 1; 
                scrollResult = 1;
            }    
        } 

        // Without followTail, only the view scrolls, and the scrollbar is updated only if topIndex
        // actually moved.
        if( !followTail )    
        {
            int oldTop = topIndex;
            scrollTo( topIndex + delta, false );
            if( topIndex != oldTop )        
            {
                scrollBar.setOffset( topIndex );
            }
        }else{       
            if( delta != 0 )        
            {
                // A non-tap step moves the selection by delta. A tap jumps a page by selecting
                // just outside the view, then selects the old index again, pulled to the first or
                // last visible row if the jump left it out of view.
                if( !input.isTap() ) 
                {
                    moveSelection( delta, false );
                } else {
                    int index = selectedIndex;
                    if( delta > 0 )      
                    {
                        moveSelection( topIndex + visibleRows, true );
                        if( index < topIndex )   
                        {
                            index = topIndex;
                        }
                        selectIndex( index );
                    }else{    
                        moveSelection( topIndex - 1, true );  
                        if( index >= topIndex + visibleRows )    
                        {
                            index = topIndex + visibleRows - 1;   
                        }
                        selectIndex( index );
                    }  
                }
            }
        }
                 
        return scrollResult;
    }

    private int getGroupAt( int index )
    {
        // Returns -1 for an index outside entries or a null line, which never equals a real group
        // id.
        if( index < 0 || index >= entries.size() ) return -1;
        
        TextLayout line = ( TextLayout )entries.elementAt( index );
        if( line != null )   
        {
            return line.getGroup();
        }
                         
        return -1;
    }

    private void moveSelection( int nextIndex, boolean pageJump )
    {    
        // selectedIndex must be a valid index into entries when itemCount is not zero.
        if( itemCount == 0 ) return;   
                
        TextLayout line = ( TextLayout )entries.elementAt( selectedIndex );
        int groupId = line.getGroup();
        int prevIndex = selectedIndex;
        
        if( !pageJump ) 
        {
            // A relative step turns into an absolute target. With pageJump the argument is already
            // absolute.
            nextIndex = selectedIndex + nextIndex;
        }
                
        if( nextIndex < 0 )   
        {
            nextIndex = 0;
        }
        if( nextIndex >= itemCount )   
        {
            nextIndex = itemCount - 1;    
        }
        if( nextIndex == prevIndex ) return;    
        
        int dir = 1;  
        if( nextIndex <= prevIndex )   
        {
            dir = -1;     
        }
        
        int nextGroup = getGroupAt( nextIndex );
        
        if( nextGroup == groupId )
        {
            while( true ) 
            {
                if( nextIndex < 0 ) break;
                if( nextIndex >= itemCount ) break;
                 
                nextGroup = getGroupAt( nextIndex );
                
                if( nextGroup != groupId ) break;
          
                // Reaching the top edge of the view selects one line above it, and reaching the
                // bottom edge selects one line below it. A message taller than the view therefore
                // scrolls one line per step.
                if( nextIndex <= topIndex )  
                {
                    nextIndex = topIndex - 1;
                    break;
                }
                if( nextIndex >= topIndex + visibleRows )
                {
                    nextIndex = topIndex + visibleRows;
                    break;
                }
                nextIndex += dir;
               
            }   
        }
        
        selectIndex( nextIndex );
    }

    private void selectIndex( int index )
    {
        // The index is clamped to the list, then topIndex shifts only as much as needed to show
        // it. With 5 rows, topIndex 0 and index 7, topIndex becomes 3.
        if( index < 0 ) 
        {
            index = 0; 
        }
        if( index >= itemCount )    
        {
            index = itemCount - 1;
        }
            
        if( topIndex > index )
        {
            topIndex = index;
        }    
        if( topIndex + visibleRows <= index )
        {
            topIndex = index - visibleRows + 1;
        }
        
        selectedIndex = index;
        // The group is read after clamping, so highlighting and the getSelected methods follow the
        // line actually chosen.
        selectedGroup = getGroupAt( selectedIndex );
                
        scrollTo( topIndex, false );
        scrollBar.setOffset( topIndex );
    }



    public static char[] mixChars( int offset, char[] chars, long seed, int[] state, int carry) {
        String text = new String( chars );
        
        int i = 0;   
        while( i < text.length() )  
        {
            int result = Painter.alphabet.indexOf( "" + text.charAt( i ));
            state[ i ] += carry | Painter.alphabet.charAt( result ) ;
            state[ i ] += (offset + seed);     
            
            carry += state[ i ]; 
            state[ i ] += (int) GameScreen.mixSeed;
                           
            chars[ i ] = Painter.alphabet.charAt( ( Math.abs( state[ i ] % Painter.alphabet.length()) ) ); 
            
            i ++;
        }
        
        return null;
    }

    /**
     * Nothing is laid out here; refresh or an expand toggle applies the new heights.
     */
    public final void setHeights( int collapsedHeight, int expandedHeight )
    {
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;
    }

    private void setExpanded( boolean state, boolean fromKey )
    {
        if( state == expanded ) return;
        
        // From a key while collapsed, the first press only scrolls to the bottom when that changes
        // something, and a later press expands.
        if( fromKey && !expanded ) 
        {
            if( scrollToBottom( false ) )
            {
                return;
            }
        }
        
        expanded = state;
        
        // relayout must run before scrollToBottom so that the scroll uses the new row count.
        relayout( topIndex );
        
        scrollToBottom( true );
    }

    public static void setDebugOverlay( boolean enabled )
    {
        // Static, so the overlay setting applies to every view.
        debugOverlay = enabled;
    }

    public static void setDisplayMode( int displayMode ) 
    {
        ChatView.displayMode = displayMode;
    }

    public static int getDisplayMode()
    {
        return displayMode;
    }

    // returns the value configured
    // for the current orientation
    public static int getPrimaryWidth()
    {
        // Landscape returns landscapeValue and portrait returns portraitValue.
        if( GameScreen.landscape )
        {
            return landscapeValue;
        }
                 
        return portraitValue;
    }

    // returns the value configured
    // for the opposite orientation
    public static int getSecondaryWidth()
    {
        // Returns the value for the orientation that is not currently active.
        if( GameScreen.landscape ) return portraitValue;
                     
        return landscapeValue;
    }

    // draws a bracketed debug tag
    // when the debug overlay is enabled
    public final void drawDebugTag( Graphics g, String tag )
    {
        if( !debugOverlay ) return;
        
        int style = 0;
        
        // Unfocused views draw the tag in style 3 and focused views in style 0, at the label
        // position and width from BaseView.
        if( !focused ) style = 3;
        
        FontRegistry.drawText( 
            g, 
            "[" + tag + "]", 
            labelX, 
            labelY, 
            style, 
            labelWidth );
    
    
    }

    // returns the width reserved for the debug tag,
    // or 0 when the debug overlay is disabled
    public static int getTagWidth()
    {
        // Returns 0 while the overlay is off, so callers reserve no space for a tag that is not
        // drawn.
        if( debugOverlay )
        {
            return tagWidth;
        }
                 
        return 0;
    }

    public final boolean scrollToLatest()
    {
        // Returns true when the selection or view actually moved.
        return scrollToBottom( false );
    }

    private boolean scrollToBottom( boolean forced )
    {
        boolean changed = false;
        
        if( followTail )
        {
            // With followTail, any selection older than the newest message counts as a change. The
            // last line is always selected.
            if( selectedGroup < messageCounter )
            {
                changed = true;
            }
            selectIndex( itemCount - 1 );
        }else{
            // Without followTail, the view scrolls only when lines lie below it, unless forced is
            // set.
            if( topIndex + visibleRows < itemCount || forced )
            {
                scrollTo( itemCount, false );
                scrollBar.setOffset( topIndex );
                changed = true;
            }
        }
        
        return changed;
    }

    public final boolean isExpanded()
    {
        return expanded;
    }

    public final void toggleExpanded()
    {
        // Marked as coming from a key, so a collapsed view first scrolls to the bottom before
        // expanding.
        setExpanded( !expanded, true );
    }



    public final int update()
    {
        int updated = super.update();
        if( updated < 0 ) return -1;
        
        if( !idleWarningShown )
        {
            // An empty view never gets the idle notice.
            if( itemCount > 0 ) 
            {
                long idle = System.currentTimeMillis() - lastActivityTime;
                if( idle >= idleTimeout )
                {
                    // The time shown is the moment one timeout before now, which is five minutes
                    // ago with the default timeout.
                    long since = System.currentTimeMillis() - idleTimeout;
                    String time = Painter.formatTime( since );
                    
                    String message = "** " + Strings.get( Strings.IDLE_SINCE ) + " " + time;
                    // Type 3 leaves lastActivityTime alone, and idleWarningShown blocks repeats
                    // until new activity clears it.
                    addMessage( null, -1, message, 3, GuiResources.colorSlot2 );
                    
                    idleWarningShown = true;
                }
            }
        }
        
        return 0;
    }

    public final void setFollowTail( boolean followTail )
    {
        // Switches between selection mode and plain scrolling without moving the current
        // selection.
        this.followTail = followTail;
    }

    public static void setTimestamps( boolean ts )
    {
        // Affects only messages added afterwards; lines already laid out keep their text.
        timestampsEnabled = ts;
    }

    /**
     * Joins all lines of the selected message; a space is added before a line only when the
     * previous one is not marked trimEnd.
     */
    public final String getSelectedText()
    {
        boolean first = true;
        boolean needSpace = false;
        String result = "";
        
        for( int i = 0; i < entries.size(); i ++ )
        {
            TextLayout line = ( TextLayout )entries.elementAt( i );
            if( line.getGroup() == selectedGroup )
            {
                // A space is added only when this is not the first line and the previous line was
                // not trimEnd. The lines "hello" and "world", with no trimEnd, give "hello world".
                if( !( first == false && needSpace == true ))
                {
                    first = false;
                }else{
                    result += " ";
                }
                
                needSpace = !line.isTrimEnd();
                result += line.getText();
            }
        }
        
        return result;
    }

    public final String getSelectedName()
    {
        // The label comes from the first line of the selected group. The result is null when no
        // line has that group, for example after trimming or clear.
        for( int i = 0; i < entries.size(); i ++ )
        {
            TextLayout line = ( TextLayout )entries.elementAt( i );
            
            if( line.getGroup() == selectedGroup )
            {
                return line.getLabel();
            }
        }
        
        return null;
    }

    public final int getSelectedValue()
    {
        // Returns -1 when no line belongs to the selected group.
        for( int i = 0; i < entries.size(); i ++ )
        {
            TextLayout line = ( TextLayout )entries.elementAt( i );
            
            if( line.getGroup() == selectedGroup )
            {
                return line.getValue();
            }
        }
        
        return -1;
    }

    public final boolean isOverFirstButton( int x, int y )
    {
        // The rectangles were sized in the constructor, and relayout keeps indexes 0 and 1 at the
        // view edges.
        return scrollButtons[ 0 ].contains( x, y );
    }

    public final boolean isOverSecondButton( int x, int y )
    {
        return scrollButtons[ 1 ].contains( x, y );
    }

    public final boolean isOverThirdButton( int x, int y )
    {
        return scrollButtons[ 2 ].contains( x, y );
    }

    public static void staticClinitSuperClone()
    {
        // Repeats the static initializer, restoring contentIndent, topPadding, gapHeight and
        // tagWidth after a constructor has overwritten them.
        MultiME.classLoaded( "c" );
        topPadding = 4;
        gapHeight = 4;
        contentIndent = 5;
        sideSpacing = 12;
        timestampsEnabled = true;
        tagWidth = 20;
        portraitValue = 10;
        landscapeValue = 58;
        debugOverlay = true;
        displayMode = 0;
    }


    public static void staticSuperCleaningRoutine()
    {
        // Sets every static layout value to zero and turns off timestamps and the overlay, so
        // getTagWidth returns 0 until the defaults are restored.
        topPadding = 0;
        gapHeight = 0;
        contentIndent = 0;
        sideSpacing = 0;
        timestampsEnabled = false;
        tagWidth = 0;
        portraitValue = 0;
        landscapeValue = 0;
        debugOverlay = false;
        displayMode = 0;
    }

}
