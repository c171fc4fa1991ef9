/*
 * Shows one script entry at a time in a rounded box across the top of the screen, either as
 * word-wrapped text that types out one character every third frame or as a list of choices with a
 * cursor. loadEntry parses the current entry, picks a face and speaker name, wraps the text and
 * resets the paging and typing state. paint advances the typing and draws the box. advance and
 * scrollDown first finish the visible page and only act further on a later call. topLine is the
 * first wrapped line shown, and lineIndex with charIndex mark the last character typed so far; all
 * of these methods share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox
{
    /**
     * paint returns at once while this is false; reset clears it.
     */
    public boolean visible;
    /**
     * Script lines. An entry may start with a numeric role id and a dot, as in "3.text", which
     * uses roleFaces[2] and roleNames[2].
     */
    public String[] entries;
    /**
     * Index into entries of the line that loadEntry shows; advance raises it by one and stops at
     * entries.length - 1.
     */
    public byte entryIndex;
    private String speaker;

    public boolean ready;
    /**
     * Options drawn in MODE_CHOICE; choiceIndex picks the highlighted row and the row the cursor
     * sits on.
     */
    public String[] choices;
    public byte choiceIndex;
    /**
     * Selects which half of paint runs; loadEntry always sets it back to MODE_TEXT.
     */
    public byte mode;

    public static byte MODE_TEXT = 0;

    public static byte MODE_CHOICE = 1;

    private short screenWidth;

    /**
     * Box height in pixels: three font lines plus 10 in text mode, or one line per choice plus 10
     * once paint draws choices.
     */
    private short bubbleHeight;

    private short bubbleWidth;

    /**
     * Page size in wrapped lines; scrollUp and scrollDown move topLine by this amount.
     */
    private byte linesPerPage;

    /**
     * Left edge of the text column, also subtracted from the screen width by layoutBubble to get
     * bubbleWidth.
     */
    private short textX;

    private short scrollOffset;

    private String[] wrappedLines;

    /**
     * Index of the last wrapped line; page scrolling stops once it is on screen.
     */
    private byte maxTopLine;

    private byte visibleLines;

    private byte topLine;

    /**
     * The three arrow flags are recomputed on each text-mode paint from topLine and maxTopLine.
     */
    private boolean showUpArrow;

    private boolean showDownArrow;

    private boolean showEndArrow;

    /**
     * Strip of three 11x7 frames at source x 0, 11 and 22, used for the up, down and end arrows.
     */
    private Image arrowImage;
    
    private Image faceImage;

    private byte lineIndex;

    private byte charIndex;

    private Image cursorImage;

    public Role speakerRole;

    /**
     * While set, paint reveals characters; it is cleared on the last character of the last line or
     * by advance.
     */
    private boolean typing;

    public DialogBox()
    {
        // 每页显示行数
        this.linesPerPage = 3;
        
        // 对话框高度(根据显示行数计算)
        this.bubbleHeight = (short) (3 * GameUtils.font.getHeight() + 10);
        
        // Initial text column only; loadEntry replaces it for every entry.
        this.textX = 56;
        this.arrowImage = GameUtils.loadImage("/sys/arrow.ps");
        this.cursorImage = GameUtils.loadImage("/sys/cloudCursor.ps");
    }

    /**
     * Hides the box, rewinds to the first entry and choice and clears the player's playingMovie
     * flag; it does not reload text, so loadEntry must run before the box is shown again.
     */
    public final void reset()
    {
        visible = false;
        entryIndex = 0;
        choiceIndex = 0;
        mode = MODE_TEXT;
        GameCanvas.Game.Player.playingMovie = false;
        System.gc();
    }

    /**
     * Moves back one page, clamped at 0; lineIndex is untouched, so lines above it are drawn in
     * full.
     */
    public final void scrollUp()
    {
        topLine -= linesPerPage;
        if (topLine < 0) topLine = 0;
    }

    /**
     * 向下滚动显示更多文本
     */
    public final void scrollDown()
    {
        // If the page is still typing, the first branch shows it whole. For example, with topLine
        // 0, 3 lines per page, 5 wrapped lines and lineIndex 1, lineIndex jumps to 2 and charIndex
        // to that line's end.
        if ((lineIndex < topLine + visibleLines - 1 && lineIndex < wrappedLines.length - 1)
                || charIndex < wrappedLines[lineIndex].length() - 1)
        {
            lineIndex = (byte) (topLine + visibleLines - 1);
            if (lineIndex > wrappedLines.length - 1) lineIndex = (byte) (wrappedLines.length - 1);
            charIndex = (byte) (wrappedLines[lineIndex].length() - 1);
        }
        else
        {
            // Otherwise, move on one page while lines remain below. With 7 lines (maxTopLine 6):
            // topLine 0 → 3 → 6, then 6 + 2 ≥ 6 stops it. lineIndex stays behind, so paint types
            // the new page line by line while typing is set.
            if (topLine + visibleLines - 1 < maxTopLine)
            {
                topLine += linesPerPage;
            }
            if (topLine > maxTopLine) topLine = maxTopLine;
        }
    }

    /**
     * 检查是否已滚动到底部
     * @return 如果已滚动到底部则返回true
     */
    public final boolean isAtEnd()
    {
        // False while lines remain below the page or the current line is still being typed.
        if (topLine + visibleLines - 1 < maxTopLine
                || charIndex < wrappedLines[lineIndex].length() - 1)
        {
            return false;
        }
        return true;
    }

    /**
     * 布局对话框边界
     */
    public final void layoutBubble()
    {
        // bubbleWidth depends on textX, so textX must be set first, as loadEntry does.
        this.scrollOffset = 0;

        // 对话框宽度占满屏幕
        this.screenWidth = GameData.screenWidth;
        this.bubbleWidth = (short) (GameData.screenWidth - this.textX);
    }

    /**
     * 加载当前脚本条目到文本缓冲区
     */
    public final void loadEntry()
    {
        String txt = null;
        if ( entryIndex >= 0 && this.entries != null
            && entryIndex < this.entries.length)
        {
        	txt = this.entries[this.entryIndex];
        }
        String face = null;
        
        speaker = null;
        faceImage = null;
        
        int p;
        // The prefix before the first dot is parsed as a byte role id; ids start at 1, and a
        // non-numeric prefix makes Byte.parseByte throw NumberFormatException.
        if ((p = txt.indexOf(".")) != -1)
        {
            byte id = Byte.parseByte(txt.substring(0, p));
            txt = txt.substring(p + 1);
            
        	face = GameData.roleFaces[id-1];
        	speaker = GameData.roleNames[id-1];
            
            // 存在头像文件名
        	if (face != null
                && ! face.equals(""))
            {
                this.faceImage = GameUtils.loadImage(face);
                // Text starts after the face when the face is wider than the speaker name;
                // otherwise it starts at a fixed string's width plus 3.
                textX = (short) (faceImage.getWidth() > GameUtils.font.stringWidth(speaker)?faceImage.getWidth():GameUtils.font.stringWidth("陈鉴之") + 3);
                
            }
            else 
            {
                textX = 5;
                // Without a face, the speaker name is put in front of the text with a full-width
                // colon.
                txt = speaker + "：" + txt;
            }
        }
        else
        {
            textX = 5;
        }

        layoutBubble();
        
        if(txt != null) {
            // The wrap width keeps an 8-pixel margin inside the box, and paint draws the text at
            // textX + 5.
            this.wrappedLines = GameUtils.wrapText(txt, this.bubbleWidth - 8);
            this.maxTopLine = (byte) (wrappedLines.length - 1);
        }

        this.visibleLines = this.linesPerPage;

        // 初始化为文本模式
        mode = MODE_TEXT;
        // 选项模式改过对话框高度，恢复为三行
        this.bubbleHeight = (short) (3 * GameUtils.font.getHeight() + 10);
        
        // Starts a fresh page with only the first character shown, since paint draws up to
        // charIndex inclusive.
        topLine = 0;
        lineIndex = this.topLine;
        charIndex = 0;
        typing = true;
    }

    public final void paint(Graphics g)
    {
        // 应用可见性
        if (!visible) return;

        // 逐字符打字效果动画（节流）
        if (GameCanvas.Game.frameCount % 3 == 0 && typing)
        {
            // At the end of a line, typing moves down only within the visible page, so it pauses
            // on the page's last row until scrollDown.
            if (charIndex < wrappedLines[lineIndex].length() - 1)
            {
                charIndex++;
            }
            else
            {
                // 检查后续行
                if (lineIndex < topLine + visibleLines - 1
                        && lineIndex < wrappedLines.length - 1)
                {
                    lineIndex++;
                    charIndex = 0;
                }
            }

            // Only the final character of the last wrapped line ends typing; the end of a page
            // merely pauses it.
            if (lineIndex >= wrappedLines.length - 1
                    && charIndex >= wrappedLines[wrappedLines.length - 1].length() - 1)
            {
                typing = false;
            }
        }

        // 绘制对话框背景
        g.setColor(14540236);
        g.fillRoundRect(0, 0, GameData.screenWidth, this.bubbleHeight, 6, 6);
        
        // 绘制边框
        g.setColor(3355477);
        g.drawRoundRect(0, 0, GameData.screenWidth, this.bubbleHeight, 6, 6);
        // A second outline one pixel lower and further right gives a two-pixel border.
        g.drawRoundRect(1, 1, GameData.screenWidth, this.bubbleHeight, 6, 6);

        if(this.mode == MODE_TEXT)
        {
        	if(faceImage != null) {
        		g.drawImage(faceImage, 4, 7, Graphics.TOP | Graphics.LEFT);
        		if(speaker != null) {
        			GameUtils.drawOutlinedString(g, speaker, 2, 7 + faceImage.getHeight(), 14902310, 16777215, Graphics.TOP | Graphics.LEFT);
        		}
        	}
        	
        	g.setColor(478220);
	
	        // 绘制文本行（仅显示已打字部分）
			for(int i = this.topLine; i < this.topLine + visibleLines; i++)
			{
				// Rows above lineIndex are drawn whole, the row at lineIndex up to charIndex, and
				// later rows not at all.
				if (wrappedLines != null && i < wrappedLines.length)
				{
					if (i < lineIndex)
					{
						if(wrappedLines != null) {
						
							g.drawString(
								wrappedLines[i],
								textX + 5,
								5 + (i - this.topLine) * GameUtils.font.getHeight(),
								20);
								
						}
					}
					else if (i == lineIndex)
					{
						if(wrappedLines != null) {
							g.drawString(
								wrappedLines[i].substring(0,
									charIndex + 1),
								textX + 5,
								5 + (i - this.topLine) * GameUtils.font.getHeight(),
								20);
								
						}
					}
				}
			}
	
	        // 箭头 上下移动
	        if (this.topLine > 0)
	        {
	            this.showUpArrow = true;
	        }
	        if (this.topLine + visibleLines - 1 < maxTopLine)
	        {
	            this.showDownArrow = true;
	            this.showEndArrow = false;
	        }
	        
	        if (this.topLine == 0)
	        {
	            this.showUpArrow = false;
	        }
	        // On the last page the end arrow replaces the down arrow.
	        if (this.topLine + visibleLines - 1 >= maxTopLine)
	        {
	            this.showDownArrow = false;
	            this.showEndArrow = true;
	        }
	        
	        if (showUpArrow)
	        {
	            // The source x picks the frame; up is centred on the top edge, and down and end on
	            // the bottom edge.
	            g.drawRegion(arrowImage, 0, 0, 11, 7, 0, screenWidth / 2, 3, Graphics.HCENTER | Graphics.VCENTER);
	        }
	        if (showDownArrow)
	        {
	            g.drawRegion(arrowImage, 11, 0, 11, 7, 0, screenWidth / 2, this.bubbleHeight, Graphics.HCENTER | Graphics.VCENTER);
	        }
	        if (showEndArrow)
	        {
	            g.drawRegion(arrowImage, 22, 0, 11, 7, 0, screenWidth / 2, this.bubbleHeight, Graphics.HCENTER | Graphics.VCENTER);
	        }
        }
        else if(this.mode == MODE_CHOICE)
        {
			if (choices != null)
			{
				// Choice mode resizes the box to fit the list; loadEntry restores the three-line
				// height.
				this.bubbleHeight = (short)(choices.length * GameUtils.font.getHeight() + 10);
			}
        	// 选项列表
			for(int k = 0; choices != null && k < choices.length; ++k)
			{
				// 高亮当前选项
				if(k == choiceIndex)
				{
					if(choices != null && choices[k] != null)
					{
						GameUtils.drawOutlinedString(
							g,
							choices[k],
							15 - GameUtils.font.stringWidth("字") / 2,
							5 + k * GameUtils.font.getHeight(),
							14902310, 16777215, Graphics.TOP | Graphics.LEFT);	
					}
				}
				else
				{
					if(choices != null && choices[k] != null)
					{
						g.setColor(0);
						g.drawString(
							choices[k],
							15 - GameUtils.font.stringWidth("字") / 2,
							5 + k * GameUtils.font.getHeight(),
							20);
					}
				}
			}
	
	        if(cursorImage != null) {	        	
				// Anchored at its right edge at the text's x, so the cursor sits just left of the
				// chosen row, 2 pixels lower.
				g.drawImage(
					cursorImage,
					15 - GameUtils.font.stringWidth("字") / 2,
					7 + choiceIndex * GameUtils.font.getHeight(),
					Graphics.TOP | Graphics.RIGHT);
					
			}
        }
    }

    /**
     * A first call while the page is typing shows the whole page and stops typing. A later call
     * loads the next entry, or does nothing on the last one. It never scrolls; pages below are
     * reached through scrollDown.
     */
    public final void advance()
    {
        // 文本模式
        if ((lineIndex < topLine + visibleLines - 1
                && lineIndex < wrappedLines.length - 1)
                || charIndex < wrappedLines[lineIndex].length() - 1)
        {
            // 显示全部行
            lineIndex = (byte) (topLine + visibleLines - 1);
            
            if (lineIndex > wrappedLines.length - 1)
            {
                lineIndex = (byte) (wrappedLines.length - 1);
            }
            charIndex = (byte) (wrappedLines[lineIndex].length() - 1);
            typing = false;
        }
        else if (this.entryIndex < entries.length -1)
        {
        	// 转到下一句话
        	this.entryIndex++;
        	if(this.entryIndex > this.entries.length-1) this.entryIndex = (byte)(this.entries.length-1);
        	topLine = 0;
        	this.loadEntry();
        }
    }
}
