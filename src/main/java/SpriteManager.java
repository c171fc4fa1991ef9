/*
 * Keeps a draw list of GameObjects in an array sized to exactly the number of objects, and paints
 * those that fall inside a view rectangle. addSprite and removeSprite rebuild the array on every
 * change. sortSprites reorders it by y with a gapped insertion pass. paintSprites culls each
 * visible object against the view and draws it with the graphics translated by the camera and
 * viewport offsets. Calling setViewport makes later paints clip to a fixed region instead of the
 * current clip.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteManager
{
    public GameObject[] sprites;

    /**
     * Viewport origin set by setViewport; painting translates by its negation so this point lands
     * at the viewport.
     */
    private short offsetX;

    private short offsetY;

    private short viewWidth;

    private short viewHeight;

    /**
     * Stays false until setViewport; paintSprites then uses the current clip size for culling.
     */
    private boolean clipEnabled;

    /**
     * Grows the array by one on every call and appends, so draw order is add order until
     * sortSprites runs; adding the same object twice is not checked.
     */
    public final void addSprite(GameObject sprite)
    {
        if (this.sprites == null)
        {
            this.sprites = new GameObject[1];
        }
        else
        {
            GameObject[] newSprites = new GameObject[this.sprites.length + 1];
            System.arraycopy(this.sprites, 0, newSprites, 0, this.sprites.length);
            this.sprites = newSprites;
        }

        this.sprites[this.sprites.length - 1] = sprite;
    }

    public final void removeSprite(GameObject sprite)
    {
        if (this.sprites == null) return;

        boolean removed = false;
        // Matches by reference; from the first match on, each slot takes its right neighbour, so
        // only the first occurrence is removed.
        for (int i = 0; this.sprites != null && i < this.sprites.length; i++)
        {

            GameObject currentSprite = this.sprites[i];

            if(removed) {
                // 向左挪一位
                if (i < this.sprites.length - 1) {
                    this.sprites[i] = this.sprites[i + 1];
                }
            }
            else {
                // 查找要删除的sprite
                if (currentSprite == sprite)
                {
                    removed = true;

                    // 向左挪一位
                    if (i < this.sprites.length - 1) {
                        this.sprites[i] = this.sprites[i + 1];
                    }
                }
            }
        }

        // The last slot now duplicates its left neighbour and is cut off, e.g. [A,B,C] minus B
        // gives [A,C,C] and then [A,C]. Removing the only sprite leaves the array null.
        if(removed) {
            if (this.sprites.length > 1) {
                GameObject[] newSprites = new GameObject[this.sprites.length - 1];
                System.arraycopy(this.sprites, 0, newSprites, 0, newSprites.length);
                this.sprites = newSprites;
            } else {
                this.sprites = null;
            }
        }
        // Runs a collection and sleeps 20 ms on the calling thread on every call, even when
        // nothing matched.
        System.gc();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制所有精灵对象到图形上下文
     * 
     * @param g Graphics对象，游戏绑定的图形上下文
     * @param cameraX 未使用
     * @param cameraY 相机Y坐标，用于视口计算
     */
    public final void paintSprites(Graphics g, int cameraX, int cameraY)
    {
        if (this.sprites == null) return;

        // 保存当前裁剪区域
        int gClipX = g.getClipX();     // x
        int gClipY = g.getClipY();     // y
        int gClipW = g.getClipWidth();    // width
        int gClipH = g.getClipHeight();    // height
        
        int vL, vT, vR, vB;
        // With a viewport, drawing is clipped to viewWidth×viewHeight at y = cameraY, and culling
        // uses the viewport rectangle. Otherwise culling uses the current clip's size, measured
        // from x 0 and y cameraY.
        if (this.clipEnabled)
        {
            // 指定游戏显示区域
            g.setClip(0, cameraY, viewWidth, viewHeight);

            vL = offsetX;
            vT = offsetY;
            vR = vL + viewWidth;
            vB = vT + viewHeight;
        }
        else 
        {
            vL = 0;
            vT = cameraY;
            vR = vL + gClipW;
            vB = vT + gClipH;
        }
        
        for (int i = 0; this.sprites != null && i < this.sprites.length; ++i)
        {
            GameObject o = this.sprites[i];

            // 应用各对象的可见性
            if (!o.visible) continue;
            
            // 获取各对象的位置与尺寸
            short objX = o.x;
            short objY = o.y;
            short objW = o.width;
            short objH = o.height;
            
            boolean hasArea = false;
            if(o.collisionType == 1) {
                // Both tests treat width and height as reaching to both sides of x and y;
                // collisionType 1 objects also get 64 extra pixels above.
                hasArea = (objX + objW) >= vL
                        && (objX - objW) <= vR
                        && (objY + objW) >= vT
                        && (objY - objH - 64) <= vB;
            }
            else {
                hasArea = (objX + objW) >= vL
                        && (objX - objW) <= vR
                        && (objY + objH) >= vT
                        && (objY - objH) <= vB;
            }

            // 超出绘图区域
            if (!hasArea)
            {
                continue;
            }

            // 视角偏移
            g.translate(-offsetX, cameraY - offsetY);
            o.paint(g);

            // offset修正
            g.translate(offsetX, -(cameraY - offsetY));
        }
        
        // 游戏显示区域修复
        if (clipEnabled)
        {
        	g.setClip(gClipX, gClipY, gClipW, gClipH);
        }
    }

    public final void setViewport(int x, int y, int width, int height)
    {
        clipEnabled = true;
        offsetX = (short) x;
        offsetY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }
	
	public final void sortSprites()
	{
        if (this.sprites == null) return;
		// Positions 1..n map to sprites[0..n-1], hence the -1 on each index; the gap halves each
		// round until 0.
		int len = this.sprites.length + 1;
		int gap = len / 2;

        while (0 < gap) {

            for (int i = gap; i < len; i++) {

                int j = i - gap;

                while (0 < j && j - gap >= 0) {

                    GameObject first = this.sprites[j-1];
                    GameObject second = this.sprites[j+gap-1];
                    
                    int k = 0;
                    if(first.y < second.y) k = -1;
                    else if(first.y > second.y) k = 1;
                    else k = 0;
                    
                    if(k > 0) {
                        GameObject temp = this.sprites[j-1];
                        this.sprites[j-1] = this.sprites[j+gap-1];
                        this.sprites[j+gap-1] = temp;
                        j -= gap;
                    }
                    else
                    {
                        j = 0;
                    }
                }
            }

            gap = gap / 2; // 下一个步长
        }
	}
}
