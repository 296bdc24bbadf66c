/*
 * Runs a menu system whose screens are described by packed bytes. loadResource splits one resource
 * into a byte record per screen. openScreen turns a record into items and soft-key settings, adds
 * items that depend on the screen, then calls layout, which works out margins, item offsets and
 * the first selection. handleKey moves the selection or scrolls inside tall items and sets
 * scrollPos; each updateScroll call eases the drawn targetScrollPos toward it. The static paint
 * methods draw background, frame, title, items and soft keys, passing each item's area through
 * static clip fields. Another static group runs an optional more-games screen whose data class is
 * created by name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class ListMenu
{
  /**
   * Parameter passed to openScreen; it is saved and restored together with the screen in the
   * history stack.
   */
  private int menuParam = -1;
  
  /**
   * Object stored and restored with each history entry; in the code shown only popState assigns
   * it.
   */
  private Object savedState;
  
  /**
   * Set from the first byte of the screen record. Type 3 gets a quarter-screen margin above and
   * below, no title and vertical centring; type 4 gets the other frame tiles and, on short
   * screens, tighter insets.
   */
  public int layoutType = -1; 
  
  /**
   * -1 until a screen is open. layout, setupScreen and the key code treat screens 6 and 11
   * specially.
   */
  public int screenId = -1;
  
  private String title;
  
  /**
   * Laid-out title returned by MathUtil.layoutText. setTitle clears it so that paintContent builds
   * it again for the new text.
   */
  private int[] titleCache;
  
  public boolean showTitle = true;
  
  private int topMargin;
  
  private int bottomMargin;
  
  private int leftMargin;
  
  private int rightMargin;
  
  /**
   * Sum of all item heights, recomputed by computeOffsets; it is the upper scroll bound together
   * with viewHeight.
   */
  private int contentHeight;
  
  /**
   * Top of the item area in screen pixels; it sits 5 px below topMargin, or on topMargin for the
   * short-screen case of type 4.
   */
  private int viewTop;
  
  private int viewBottom;
  
  private int viewHeight;
  
  /**
   * Left and right edges of the item area, 10 px inside the side margins; clipWidth is the
   * distance between them.
   */
  public int clipLeft;
  
  public int clipRight;
  
  public int clipWidth;
  
  /**
   * True while the drawn position has not yet reached scrollPos. paintText then skips its cached
   * layout and draws text directly.
   */
  private boolean scrolling;
  
  /**
   * Flags that decide which scroll arrows paintSoftKeys draws. updateScroll clears canScrollDown
   * at the top end and canScrollUp at the bottom end or when all content fits.
   */
  private boolean canScrollUp;
  
  private boolean canScrollDown;
  
  /**
   * Sprite frame drawn for the left soft key; it is used only when softKeyLeftArg is not -1.
   */
  private int softKeyLeftType;
  
  /**
   * Command sent to HG.handleCommand on key 12, with softKeyLeftExtra as its second argument; -1
   * makes key 12 activate the selected item instead.
   */
  private int softKeyLeftArg;
  
  private int softKeyLeftExtra;
  
  /**
   * The right soft key's frame, command and extra value. They work like the left set but serve key
   * 13, and -1 falls back to popping history.
   */
  private int softKeyRightType;
  
  private int softKeyRightArg;
  
  private int softKeyRightExtra;
  
  /**
   * When not -1, key 6 sends this command instead of activating the selected item.
   */
  private int leftCommandIndex;
  
  private int selectedIndex;
  
  /**
   * The scroll position that is actually drawn: paintContent puts this content offset at the
   * middle of the view. updateScroll moves it toward scrollPos.
   */
  private int targetScrollPos;
  
  /**
   * Wanted content offset for the middle of the view. selectItem keeps it between viewHeight / 2
   * and contentHeight - viewHeight / 2.
   */
  private int scrollPos;
  
  /**
   * When non-zero, updateScroll adds it straight to the drawn position and shrinks it to 8/10 of
   * its value each call.
   */
  private int scrollVelocity;
  
  /**
   * Grows 4 slots at a time; only the first itemCount entries are in use.
   */
  private MenuItem[] items;
  
  public int itemCount;
  
  /**
   * Holds itemCount + 1 entries whose last entry is contentHeight, so item i spans itemOffsets[i]
   * up to itemOffsets[i + 1].
   */
  private int[] itemOffsets;
  
  /**
   * False until layout finishes. Until then selectItem only records the index and skips all scroll
   * work.
   */
  private boolean laidOut;
  
  /**
   * Created on first use; each entry is an Object[4] of screen id, parameter, selected index and
   * savedState.
   */
  private Stack history = null;
  
  /**
   * Static area of the item being painted, set by paintContent just before each item.paint.
   * paintText and paintLines read it to place text.
   */
  public static int clipX;
  
  public static int clipY;
  
  public static int clipMidY;
  
  public static int clipW;
  
  public static int clipH;
  
  /**
   * One byte record per screen, indexed by its position in the resource. The first byte of a
   * record is the layout type and the second the item count.
   */
  private static byte[][] resourceData;

  /**
   * Text layout shared by all menus for the cached path of paintText.
   */
  private static int[] cachedTitleImage;
  
  /**
   * Set true once cachedTitleImage has been built. Selection, scroll and key handling set it
   * false, so the next cached paintText lays the text out again.
   */
  private static boolean titleDirty;
  
  /**
   * Countdown that updateScroll lowers by 30 per call to time the restart of menu music.
   */
  public static int pressTimer = Integer.MAX_VALUE;
  
  // 把每个界面的数据读入单独的字节数组
  public static void loadResource()
  {
    // Runs only once; later calls keep the records already loaded.
    if (resourceData == null)
    {
      DataInputStream dis = null;
      try
      {
        // The stream starts with a screen count. Each screen has two header bytes, then for each
        // item a size byte, a kind byte and (size - 3) groups of four bytes. For example, size 6
        // is followed by three groups, which is 12 bytes.
        dis = new DataInputStream(MathUtil.openResource("/mt"));
        resourceData = new byte[dis.readByte()][];
          
          for (int i = 0; i < resourceData.length; i++)
          {
            byte screenIndex;
              byte value = 0;
              
              // openScreen later reads this first byte as layoutType and the second as the item
              // count that loadItems uses.
              screenIndex = dis.readByte();
              byte itemCount = dis.readByte();
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              
              baos.write(screenIndex);
              baos.write(itemCount);
              
              for (int j = 1; j <= itemCount; j++)
              {
                byte itemType = dis.readByte();
                byte itemArg = (byte) dis.read();
                // The pair is stored swapped, kind first, because loadItems switches on the first
                // byte of each pair.
                baos.write(itemArg);
                baos.write(itemType);
                
                // Copies the payload without reading it; sizes of 3 or less copy nothing.
                for (int k = 3; k < itemType; k++)
                {
                  value = (byte) dis.read();
                  baos.write(value);
                  value = (byte) dis.read();
                  baos.write(value);
                  value = (byte) dis.read();
                  baos.write(value);
                  value = (byte) dis.read();
                  baos.write(value);
                }
              }
              
              resourceData[i] = baos.toByteArray();
          }
          
        return;
      }
      catch (Throwable e)
      {
        // After a failure the screens not yet loaded stay null. openScreen checks for null before
        // reading a record.
        e.printStackTrace();
      }
      // 关闭流
      finally{try {dis.close();} catch (Throwable er) {}
      }
    }
  }
  
  // 构造函数
  public ListMenu()
  {
    // Sets defaults without opening a screen, so screenId stays -1 until openScreen is called.
    resetFields();
  }
  
  // 构造函数
  public ListMenu(int screenId)
  {
    // Opens the screen without a history entry; there is no earlier screen to save.
    openScreen(screenId, -1, false);
  }
  
  /**
   * Restores per-screen defaults before a new record is read. history, savedState and menuParam
   * are not touched here, so the back stack survives screen changes.
   */
  private void resetFields()
  {
    setTitle((String) null);
    
    topMargin = leftMargin = rightMargin = bottomMargin = clipWidth = viewHeight = 0;
    
    canScrollUp = canScrollDown = false;
    
    softKeyLeftType = softKeyRightType = 0;
    
    softKeyLeftArg = softKeyRightArg = leftCommandIndex = softKeyLeftExtra = softKeyRightExtra = selectedIndex = -1;
    
    scrollPos = targetScrollPos = 0;
    
    layoutType = 1;
    
    showTitle = true;
    
    laidOut = false;
    
    itemCount = 0;
    
    itemOffsets = null;
    
    // New 8-slot array, so items from the previous screen are dropped.
    items = new MenuItem[8];
    
    // Makes the shared cached text rebuild for the new screen.
    titleDirty = false;
  }
  
  /**
   * Runs once per laidOut cycle. It computes margins and the view rectangle, refreshes items,
   * builds offsets, centres type 3 content and picks an initial selection; relayout forces it to
   * run again.
   */
  public final void layout()
  {
    if (!laidOut)
    {
      itemOffsets = new int[itemCount + 1];
      contentHeight = 0;
      ListMenu menu;
      int scalingFactor;
      int r;
      int sideMargin; 
      menu = this;
      // tileW is the frame tile width. r is the screen width left after three tiles.
      scalingFactor = MathUtil.frameWidth(2, 0);
      // 左右边距：屏幕够宽时留出三个图块的空间
      sideMargin = 8;
      // Wider screens give a narrower margin and a wider frame: about 5, 4 or 3 tiles. Example:
      // screen 240, tile 20, r = 180 ≥ 60, so sideMargin = (180 - 40) / 2 = 70 and the frame is
      // 100 px (5 tiles). If r < 16 the margin stays 8.
      if ((r = MathUtil.screenWidth - 3 * scalingFactor) >= 3 * scalingFactor)
      {
        sideMargin = (r - (scalingFactor << 1)) / 2;
      }
      else if (r >= (scalingFactor << 1))
      {
        sideMargin = (r - scalingFactor) / 2;
      }
      else if (r >= 16)
      {
        sideMargin = r / 2;
      }
      
      switch (menu.layoutType)
      {
      case 3:
        menu.leftMargin = menu.rightMargin = sideMargin;
        menu.topMargin = menu.bottomMargin = MathUtil.screenHeight / 4;
        menu.showTitle = false;
        break;
      default:
          menu.leftMargin = menu.rightMargin = sideMargin;
          // Room at the bottom for the soft-key sprite height plus 10 px.
          menu.bottomMargin = MathUtil.frameHeight(1) + 10;
        // Screens 6 and 11 leave no room for a title line above the header sprite.
        if (menu.screenId == 6 || menu.screenId == 11)
        {
          menu.topMargin = 0;
        }
        else
        {
          menu.topMargin = MathUtil.fontHeight(2) + 5;
        }
        
        // Space for the header sprite that paintContent draws at the top centre.
        menu.topMargin += MathUtil.frameHeight(0);
        break;
      }
      
      // Insets the item area 5 px below the top margin and 10 px inside the other three margins.
      viewTop = topMargin + 5;
      clipLeft = leftMargin + 10;
      clipRight = MathUtil.screenWidth - rightMargin - 10;
      viewBottom = MathUtil.screenHeight - bottomMargin - 10;
      
      if (layoutType == 4 )
      {
        // On screens under 220 px type 4 drops the top inset and uses a third of frame 4's height
        // at the bottom instead.
        if (MathUtil.screenHeight < 220)
        {
          r = MathUtil.frameHeight(4) / 3;
          viewTop = topMargin;
          viewBottom = MathUtil.screenHeight - bottomMargin - r;
        }
      }
      
      clipWidth = clipRight - clipLeft;
      viewHeight = viewBottom - viewTop;
      
      for (int i = 0; i < itemCount; i++)
      {
        // Each item is bound to this menu and refreshed before computeOffsets adds up their
        // heights.
        items[i].menu = this;
        items[i].refresh();
      }
      
      computeOffsets();
      // First arrow state for overflowing content; updateScroll recomputes both flags on each
      // easing step.
      if (contentHeight > viewHeight)
      {
        canScrollUp = true;
        canScrollDown = false;
      }
      
      ListMenu owner;
      r = (owner = this).layoutType;
      
      switch (r)
      {
      case 3:
        // 内容较少时把视图区域垂直居中
        ListMenu target = owner;
        // Type 3 shrinks the view to the content plus 2 px and splits the spare space above and
        // below. Example: view 200, content 100 gives r = 98, view 102, and top and bottom each
        // move in by 49. The margins move too, so the frame drawn by paintContent shrinks with the
        // view.
        if (owner.contentHeight + 2 < target.viewHeight)
        {
          r = target.viewHeight - target.contentHeight - 2;
          target.viewHeight -= r;
          r /= 2;
          target.viewTop += r;
          target.topMargin += r;
          target.viewBottom -= r;
          target.bottomMargin -= r;
        }
        break;
      }
      
      // -1 means nothing is selected yet, as on a new screen; relayout passes the previous index
      // through instead.
      if (selectedIndex == -1)
        selectedIndex = findFirstVisibleItem();
      
      laidOut = true;
      // With laidOut now true this computes scrollPos. Copying it into targetScrollPos shows the
      // screen already in place instead of easing toward it.
      selectItem(selectedIndex, -1);
      targetScrollPos = scrollPos;
    }
    
  }
  
  /**
   * Lays out again but keeps the selection and the drawn offset. selectItem sets the new
   * scrollPos, and updateScroll then eases from the old view to it.
   */
  public final void relayout()
  {
    int previousIndex = selectedIndex;
    int previousScroll = targetScrollPos;
    laidOut = false;
    layout();
    selectItem(previousIndex, -1);
    targetScrollPos = previousScroll;
  }
  
  public final void goBack()
  {
    // Replaces the current screen with screen 6 without pushing history; the existing stack is
    // left alone.
    openScreen(6, -1, false);
  }
  
  public final void open(int screen, int param)
  {
    openScreen(screen, param, true);
  }
  
  /**
   * Saves the current screen when asked, resets fields, reads the new record, adds screen-specific
   * items and lays out. Any exception, such as a record read before loadResource has run, ends the
   * call silently, possibly before setupScreen and layout.
   */
  public final void openScreen(int screen, int param, boolean pushHistory)
  {
    try
    {
    
    int previousScreen = screenId;

    
    // Nothing is pushed when no screen is open yet (-1), so popState never restores screen -1.
    if (pushHistory && previousScreen != -1)
    {
      ListMenu menu = this;
      
      if (history == null)
      {
        menu.history = new Stack();
      }
      
      menu.history.push(new Object[]{ new Integer(menu.screenId), new Integer(menu.menuParam),
          new Integer(menu.selectedIndex), menu.savedState });
    }
    
    // 传入的是切换前的界面编号
    onScreenChange(previousScreen);
    
    resetFields();
    
    screenId = screen;
    menuParam = param;
    
    // Screen -1, or a screen whose record is null, skips reading. Only setupScreen's items and
    // defaults then apply.
    if (screen != -1 && resourceData[screen] != null)
    {
      DataInputStream resourceInputStream = new DataInputStream(new ByteArrayInputStream(resourceData[screen]));
      layoutType = resourceInputStream.readByte();
      loadItems(this, resourceInputStream);
    }
    
    setupScreen(this, screen);
    layout();
    
    }catch(Exception e)
    {}
  }
  
  /**
   * Reopens the most recent saved screen and restores its selection and saved object. When the
   * stack is empty the whole menu is left through HG.popScreen.
   */
  public final void popState()
  {
    if (history != null && history.size() > 0)
    {
      Object[] os = (Object[]) history.pop();
      
      openScreen(((Integer) os[0]).intValue(), ((Integer) os[1]).intValue(), false);
      // openScreen has already laid out, so this clamps the saved index and computes scrollPos.
      // The next line snaps the drawn offset to it so there is no easing.
      selectItem(((Integer) os[2]).intValue(), -1);
      savedState = os[3];
      targetScrollPos = scrollPos;
    }
    else
    {
      HG.popScreen();
    }
    
  }
  
  private boolean hasHistory()
  {
    return (history != null && history.size() > 0 ? true : false);
  }
  
  //设置标题名以及cache
  private void setTitle(String s)
  {
    title = s;
    titleCache = null;
  }
  
  /**
   * When full, the array grows by 4 slots and existing entries keep their indexes.
   */
  private void addItem(MenuItem item)
  {
    if (itemCount >= items.length)
    {
      MenuItem[] newItems;
      System.arraycopy(items, 0, newItems = new MenuItem[items.length + 4], 0, items.length);
      items = newItems;
    }
    
    items[itemCount++] = item;
  }
  
  /**
   * Shifts the entries from i onward up by one; i must not exceed itemCount. Example: count 3,
   * insert at 1: slot 3 takes slot 2, slot 2 takes slot 1, then slot 1 takes the new item.
   */
  private void insertItem(MenuItem item, int i)
  {
    int index;
    
    if (itemCount >= items.length)
    {
      MenuItem[] newItems = new MenuItem[items.length + 4];
      
      System.arraycopy(items, 0, newItems, 0, items.length);
      
      items = newItems;
    }
    
    index = itemCount++;
    
    // 把插入位置之后的项目后移一位
    while (index > i)
    {
      items[index] = items[--index];
    }
    
    items[i] = item;
  }
  
  public final MenuItem getItem(int index)
  {
    return items[index];
  }
  
  public final MenuItem getSelectedItem()
  {
    // Returns null while selectedIndex is -1.
    return ((selectedIndex >= 0 && selectedIndex < items.length) ? items[selectedIndex] : null);
  }
  
  /**
   * True when the selection may rest on the item: it is selectable, or it is taller than a third
   * of the view and needs scrolling through.
   */
  private boolean isItemVisible(int index)
  {
    return (!items[index].selectable && items[index].height <= viewHeight / 3 ? false
        : true);
  }
  
  /**
   * Returns the first stop position counted from the top. After a third of the view height has
   * passed, any item counts, so short headings above it are never selected. Example: view 150 and
   * three 20 px labels: the total reaches 60 > 50 at index 2.
   */
  private int findFirstVisibleItem()
  {
    for (int total = 0, i = 0; i < itemCount; i++)
    {
      total += items[i].height;
      if (isItemVisible(i) || total > viewHeight / 3)
        return i;
    }
    
    return 0;
  }
  
  /**
   * Clamps the index between the first and last stop positions and sets scrollPos for it. keyFlag
   * is the key that caused the move (2 when stepping backwards, -1 from code). An empty menu or an
   * index ≥ itemCount changes nothing.
   */
  private void selectItem(int selectNum, int keyFlag)
  {
    if (itemCount == 0 || selectNum >= itemCount)
    {
    }
    else
    {
      int firstVisibleNum = findFirstVisibleItem();
      
      ListMenu menu = this;
      int total = 0;
      int endIndex = -1;
      
      // 从末尾向前找最后一个可选位置
      for (int i = menu.itemCount - 1; i >= 0; i--)
      {
        total += menu.items[i].height;
        if (menu.isItemVisible(i) || total > menu.viewHeight / 3)
        {
          endIndex = i;
          break;
        }
      }
      
      endIndex = (endIndex != -1 ? endIndex : menu.itemCount - 1);
      
      if (selectNum < firstVisibleNum)
      {
        selectNum = firstVisibleNum;
      }
      
      if (selectNum >= endIndex)
      {
        selectNum = endIndex;
      }
      
      // Before layout there are no offsets yet, so only the index is stored.
      if (!laidOut)
      {
        selectedIndex = selectNum;
      }
      
      else
      {
        MenuItem selected = items[selectedIndex];
        MenuItem secMenuItem = items[selectNum];
        
        int previousItem = selectedIndex;
        
        selectedIndex = selectNum;
        
        if (previousItem != selectedIndex)
        {
          // Both the old and the new item are refreshed and the offsets rebuilt, so height changes
          // from refresh show up before scrollPos is taken from itemOffsets.
          selected.refresh();
          secMenuItem.refresh();
          
          computeOffsets();
        }
        
        if (secMenuItem.selectable)
        {
          // Centres a selectable item in the view.
          scrollPos = itemOffsets[selectNum] + secMenuItem.height / 2;
        }
        
        else if (selected.selectable)
        {
          // Moving off a selectable item onto a tall one shows the tall item's top. Moving back
          // onto it from the item just below with key 2 shows its bottom instead, so reading
          // continues from its end. When neither item is selectable scrollPos stays where key
          // scrolling left it.
          scrollPos = itemOffsets[selectNum];
          
          if (previousItem == selectNum + 1 && keyFlag == 2)
          {
            scrollPos += secMenuItem.height;
          }
        }
        
        // Keeps the view inside the content. Example: content 400 and view 200 allow 100 to 300.
        // When the content is shorter than the view the lower bound wins, giving viewHeight / 2,
        // which puts the list at the top.
        if (scrollPos > contentHeight - viewHeight / 2)
        {
          scrollPos = contentHeight - viewHeight / 2;
        }
        
        if (scrollPos < viewHeight / 2)
        {
          scrollPos = viewHeight / 2;
        }
        
        titleDirty = false;
      }
      
    }
    
  }
  
  private boolean activateItem(int i)
  {
    return items[i].activate();
  }
  
  // 更新滚动位置
  public final void updateScroll()
  {
    ListMenu menu;
    
    if ((menu = this).scrollVelocity != 0)
    {
      menu.targetScrollPos += menu.scrollVelocity;
      // Integer decay: 20 becomes 16, 12, 9, 7, 5, 4, 3, 2, 1, then 0.
      menu.scrollVelocity = (menu.scrollVelocity << 3) / 10;
      
      if (menu.targetScrollPos > menu.contentHeight - menu.viewHeight / 2)
        menu.targetScrollPos = menu.contentHeight - menu.viewHeight / 2;
      
      if (menu.targetScrollPos < menu.viewHeight / 2)
      {
        menu.targetScrollPos = menu.viewHeight / 2;
      }
      
      
      menu.scrollPos = menu.targetScrollPos;
      titleDirty = false;
    }
    
    else
    {
      int destination = menu.scrollPos;
      
      // A gap of ±1 is closed first, because halving it would give 0 and never finish. Example:
      // from 60 toward 100 the steps are 80, 90, 95, 97, 98, 99, then 100.
      if (menu.targetScrollPos - destination == 1)
      {
        menu.targetScrollPos--;
      }
      
      if (menu.targetScrollPos - destination == -1)
      {
        menu.targetScrollPos++;
      }
      
      menu.targetScrollPos += (destination - menu.targetScrollPos) / 2;
      
      if (menu.scrolling = menu.targetScrollPos != menu.scrollPos)
      {
        titleDirty = false;
      }
      // Both flags are set first, then cleared at the ends: at the top canScrollDown is cleared,
      // and at the bottom or when the content fits canScrollUp is cleared.
      menu.canScrollDown = true;
      menu.canScrollUp = true;
      
      if (menu.targetScrollPos <= menu.viewHeight / 2)
      {
        menu.canScrollDown = false;
      }
      if (menu.targetScrollPos >= menu.contentHeight - menu.viewHeight / 2
          || menu.viewHeight > menu.contentHeight)
      {
          menu.canScrollUp = false;
      }
    }
    
    // Runs only while HG.pauseAllowed is false (setupScreen clears it on screen 6) and the game is
    // not paused. From 250 the timer reaches 10 on the eighth call, which starts music 0 if it is
    // not playing. Once it goes below zero, setMenuMusic(-1, false) is called and the timer is set
    // back to 250.
    if (!HG.pauseAllowed && !HG.isPaused())
    {
      pressTimer -= 30;
      
      if (!MathUtil.isMusicPlaying(0))
      {
    	  if(pressTimer < 0)
    	  {
    		  MathUtil.setMenuMusic(-1, false);
    	      pressTimer = 250;
    	  }
    	  else if (pressTimer <= 30)
          {
          	MathUtil.setMenuMusic(0, true);
          }
      }
    }
  }
  
  /**
   * Prefix sums of item heights; itemOffsets must already be sized by layout. Example: heights 30,
   * 20, 40 give offsets 0, 30, 50 and contentHeight 90. Null slots add nothing and keep their old
   * offset entry.
   */
  private void computeOffsets()
  {
    ListMenu menu;
    menu = this;
    
    menu.contentHeight = 0;
    for (int i = 0; i < menu.itemCount; i++)
    {
      MenuItem item;
      if ((item = menu.items[i]) == null)
      {}
      else{
        menu.itemOffsets[i] = menu.contentHeight;
        menu.contentHeight += item.height;
      } 
    }
    
    menu.itemOffsets[menu.itemCount] = menu.contentHeight;
  }
  
  /**
   * Turns a key into navigation or commands and returns whether it was consumed. Key 2 steps back,
   * key 5 forward, key 6 activates, and keys 12 and 13 are the soft keys. Keys not handled on
   * screen 11 feed the code input.
   */
  public final boolean handleKey(int key, boolean held)
  {
    int target = 0;
    boolean handled = false;
    switch (key)
    {
    case 2:
      titleDirty = false;
      if (itemCount == 0)
      {}
      else if (items[selectedIndex].selectable)
      {
        // Held repeats do not move between selectable items, so one press moves one item.
        if (!held)
        {
          // Searches back for a stop position; if none is found target stays one below the current
          // index. If it falls before the first stop it wraps to the last item, which selectItem
          // clamps to the last stop.
          if ((target = selectedIndex - 1) >= 0)
          {
            ListMenu menu = this;
            
            // 向前查找可选项目，找不到时保持原值
            for (int i = target; i >= 0; i--)
            {
              if (menu.isItemVisible(i))
              {
                target = i;
                break;
              }
            }
          }
          if (target < 0 || target < findFirstVisibleItem())
          {
            target = itemCount - 1;
          }
          
          selectItem(target, key);
        }
      }
      else
      {
        // Inside a tall item, key 2 scrolls 16 px. The selection stays while the view is still
        // within the item and above the top limit; otherwise it moves to the previous item.
        scrollPos -= 16;
	    if (scrollPos >= itemOffsets[selectedIndex] && scrollPos >= viewHeight / 2)
	    {
	    	break;
	    }
        else if (selectedIndex > 0 && selectedIndex > findFirstVisibleItem())
        {
          selectItem(selectedIndex - 1, key);
        }
        
        else if (!held)
        {
          selectItem(itemCount - 1, key);
          return true;
        }
        
        else
        {
          scrollPos = viewHeight / 2;
        }
      }
      break;
      
    case 5:
      titleDirty = false;
      if (itemCount == 0)
        ;
      else if (items[selectedIndex].selectable)
      {
        if (!held)
        {
          // Mirror of key 2. If no stop is found target stays at the next index, and it wraps to 0
          // only when it passes the end.
          if ((target = selectedIndex + 1) < itemCount)
          {
            ListMenu menu = this;
            
            // 向后查找可选项目，找不到时保持原值
            for (int i = target; i < menu.itemCount; i++)
            {
              if (menu.isItemVisible(i))
              {
                target = i;
                break;
              }
            }
          }
          if (target >= itemCount)
          {
            target = 0;
          }
          
          selectItem(target, key);
        }
      }
      else
      {
        // Scrolls 16 px down inside a tall item until its end or the bottom limit is reached, then
        // moves on, wraps, or pins to the bottom when held.
        scrollPos = scrollPos + 16;
        if (scrollPos < itemOffsets[selectedIndex + 1]
                                     && scrollPos <= contentHeight - viewHeight / 2)
          {break;}
        else if (selectedIndex < itemCount - 1)
        {
          selectItem(selectedIndex + 1, key);
        }
        else if (! held)
        {
          selectItem(0, key);
          return true;
        }
        else
        {
          scrollPos = contentHeight - viewHeight / 2;
          if (scrollPos < viewHeight / 2)
          {
            scrollPos = viewHeight / 2;
          }
        }
      }
      break;
      
    case 6:
      // A command set for key 6 takes priority, and held repeats never fire it.
      if (leftCommandIndex != -1 && !held)
      {
        HG.handleCommand(leftCommandIndex, -1);
        handled = true;
        break;
      }
      
      if (itemCount != 0 && !held)
      {
        handled = activateItem(selectedIndex);
      }
      break;
      
    case 12:
      // Left soft key: the configured command if there is one, otherwise activation of the
      // selected item when that returns true. Unlike key 6, this runs on held repeats too.
      if (softKeyLeftArg != -1)
      {
        HG.handleCommand(softKeyLeftArg, softKeyLeftExtra);
        handled = true;
      }
      if (!handled)
      {
        int itemIndex = selectedIndex;
        target = 0;
        handled = activateItem(itemIndex);
      }
      break;
      
    case 13:
      if (softKeyRightArg != -1)
      {
        HG.handleCommand(softKeyRightArg, softKeyRightExtra);
        handled = true;
      }
      // Right soft key: the configured command, otherwise popping one history level if there is
      // one.
      if (!handled && hasHistory())
      {
        handled = true;
        popState();
      }
      break;
    }
    
    if (!handled)
    {
      // handle cheat
      target = key;
      
      // On screen 11 each key ≥ 14 appends a 4-bit digit (key - 14) to HG.cheatInput. Example:
      // keys 15 then 17 append digits 1 and 3. When HG.isCheatCode accepts the value, command 15
      // is sent and the input is cleared. These keys still return false.
      switch (screenId)
      {
      case 11:
        if (target >= 14)
        {
        	HG.cheatInput <<= 4;
        	HG.cheatInput |= target - 14;
        	
            if (HG.isCheatCode(HG.cheatInput))
            {
            	HG.sendCommand(15);
            	HG.cheatInput = 0;
            }
        }
        
        break;
      }
      handled = false;
    }
    return handled;
  }
  
  /**
   * Draws one line of text for the item being painted. The cached path lays the text out once into
   * the shared cache and redraws from it. The direct path draws the string in the view clip,
   * centred if it fits the item width and with anchor 6 at the left edge otherwise.
   */
  public final void paintText(Graphics g, String string,
      int labelType, int anchor, int style, int color, int flags, boolean cached)
  {
    // The cache is used only while the view is still and this menu is the current screen.
    if (cached && !scrolling && HG.currentScreen() == this)
    {
      if (!ListMenu.titleDirty)
      {
        ListMenu.titleDirty = true;
        
        ListMenu.cachedTitleImage = MathUtil.layoutText(ListMenu.cachedTitleImage, string, labelType,
            ListMenu.clipX, ListMenu.clipY, ListMenu.clipW, ListMenu.clipH, style, color, flags);
      }
      
      MathUtil.drawLayoutText(g, ListMenu.cachedTitleImage, string, labelType);
      MathUtil.resetClip(g);
    }
    
    else
    {
      // Clips to the item's columns and the whole view height, then draws at the item's vertical
      // middle.
      g.setClip(ListMenu.clipX, viewTop, ListMenu.clipW, viewHeight);
      
      int textX = ListMenu.clipX;
      int textY = ListMenu.clipMidY;
      
      // 文字放得下就居中，否则改用锚点6
      if (MathUtil.stringWidth(string, MathUtil.getFont(labelType)) < ListMenu.clipW)
      {
        textX += ListMenu.clipW / 2;
      }
      
      else
      {
        anchor = 6;
      }
      
      MathUtil.drawText(g, textX, textY, string, labelType, anchor, style, color, flags);
    }
    
  }
  
  // 文字如何排版
  public final void paintLines(Graphics g, String[] lines,
      int font, int anchor, int style, int color, int flags)
  {
    int count = lines.length;
    int lineColor = color;
    int align = anchor;
    int fontId = font;
    String[] strings = lines;
    Graphics graphics = g;
    
    ListMenu menu = this;
    int lineHeight = MathUtil.fontHeight(fontId);
    int lineX = ListMenu.clipX;
    int lineY = ListMenu.clipY;
    
    // 按对齐标志调整起始x坐标
    if ((align & 0x01) != 0)
    {
      lineX += ListMenu.clipW / 2;
    }
    
    else if ((align & 0x08) != 0)
    {
      lineX += ListMenu.clipW;
    }
    
    if (count > strings.length)
    {
      count = strings.length;
    }
    
    // Keeps the current horizontal clip but spans the whole view vertically.
    graphics.setClip(graphics.getClipX(), menu.viewTop, graphics.getClipWidth(), menu.viewHeight);
    
    for (int i = 0; i < count; i++)
    {
      if (lineY + lineHeight > menu.viewTop)
      {
        MathUtil.drawText(graphics, lineX, lineY, strings[i], fontId, align, 0, lineColor, 0);
      }
      lineY += lineHeight;
      
      if (lineY > menu.viewBottom)
      {
        return;
      }
    }
  }
  

  /**
   * Reads one screen's entries: a kind byte, a size byte not used here, then the ints for that
   * kind. Kind 1 sets the title, kinds 2 and 3 set the left and right soft keys, and the others
   * create items in order. A kind not listed reads no payload and adds nothing.
   */
  private static void loadItems(ListMenu menu, DataInputStream dis)
      throws IOException
  {
    int itemCount = dis.readByte();
    
    for (int i = 0; i < itemCount; i++)
    {
      byte itemType = dis.readByte();
      byte itemIndex = dis.readByte();
      
      MenuItem item = null;
      
      switch (itemType)
      {
      case 1:
        menu.setTitle(MathUtil.getString(dis.readInt()));

        break;
      case 101:
      {
        int labelId = dis.readInt();
        int arg1 = dis.readInt();
        int arg2 = dis.readInt();
        item = new TextButton(labelId, arg1, arg2);

        break;
      }
      case 107:
      {
        int arg0 = dis.readInt();
        int arg1 = dis.readInt();
        int arg2 = dis.readInt();
        item = new Icon(arg0, arg1, arg2);

        break;
      }
      case 110:
      {
        int labelId = dis.readInt();
        // Only the low 8 bits of each int are kept by the byte casts; the short casts in kind 105
        // keep the low 16.
        byte font = (byte) dis.readInt();
        byte anchor = (byte) dis.readInt();
        item = new LabelItem(labelId, font, anchor);

        break;
      }
      case 104:
      {
        int labelId = dis.readInt();
        byte setting = (byte) dis.readInt();
        byte valueText = (byte) dis.readInt();
        byte valueCount = (byte) dis.readInt();
        item = new ColorItem(labelId, setting, valueText, valueCount);

        break;
      }
      case 105:
      {
        short image = (short) dis.readInt();
        short frame = (short) dis.readInt();
        byte anchor = (byte) dis.readInt();
        item = new AnchorSprite(image, frame, anchor);

        break;
      }
      case 109:
      {
        byte spacing = (byte) dis.readInt();
        item = new Counter(spacing);

        break;
      }
      case 2:
        menu.softKeyLeftType = dis.readInt();
        menu.softKeyLeftArg = dis.readInt();
        menu.softKeyLeftExtra = dis.readInt();

        break;
      case 3:
        menu.softKeyRightType = dis.readInt();
        menu.softKeyRightArg = dis.readInt();
        menu.softKeyRightExtra = dis.readInt();
      }

      if (item != null)
      {
        menu.addItem(item);
      }

    }

  }

  // 按界面编号补充动态菜单项
  private static void setupScreen(ListMenu menu, int screen)
  {
    // When the more-games data is present and enabled, screen 6 gets a Unit at index 2, or index 0
    // if the screen has no items. highlightIndex 0 chooses the first argument and any other
    // enabled value the second. The entry is skipped when there is neither a link text nor any
    // counted game.
    ListMenu current = menu;

    if (moreGames != null)
    {
      MoreGamesData data;

      data = moreGames;

      if (current != null && data.highlightIndex != -1)
      {
        if (data.currentText != null || data.operatorIndex != 0)
        {
          switch (current.screenId)
          {
            case 6:
              int position;
              if ((position = current.itemCount) > 0)
              {
                position = 2;
              }

              if (data.highlightIndex == 0)
              {
                current.insertItem(new Unit(data.selectedIndex, 24577), position);
              }
              else
              {
                current.insertItem(new Unit(data.selectedIndex, 24578), position);
              }

              break;
          }
        }

      }
    }

    // Adds the items and settings for each screen after its record has loaded. Unlisted screens
    // get nothing extra.
    switch (screen)
    {
    case 5:
    String buildTimeMarker = "08-03-2010 12:06:05";
    // Inserts the four characters of the marker from index 6 after "(c) " as the first item. The
    // version label then goes to index 3, counted after that insertion.
    menu.insertItem(new LabelItem(new StringBuffer().append("(c) ").append(buildTimeMarker.substring(6, 10)).toString()), 0);
    menu.insertItem(new LabelItem(HG.instance.getAppProperty("MIDlet-Version")), 3);
      return;
      
    case 6:
    // Clearing the flag on screen 6 turns on the music timer in updateScroll.
    HG.pauseAllowed = false;
      return;
      
    case 11:
      HG.cheatInput = 0;
      break;
      
    case 14:
      HG.backupSettings();
      return;
    case 13:
      return;
    
    case 9:
      HG.loadRecords();
      // Records are shown only if at least one best value is non-zero. Otherwise the screen gets
      // label 59 alone and no left soft key.
      boolean hasRecords = HG.bestScore != 0 || HG.bestCount != 0
      || HG.bestLevel != 0 || HG.bestTime != 0; 
      if (hasRecords)
      {
        int offset = MathUtil.fontHeight(2) / 2; 
        menu.softKeyLeftType = 3;
        menu.softKeyLeftArg = 20490;

        // Pairs of text id and value. Each pair adds a label and an indented number, with a spacer
        // item between pairs. With 4 pairs the loop runs at 0, 2, 4 and 6 and adds 3 spacers.
        int[] scoreData = new int[] { 10, HG.bestScore,
                                      57, HG.bestTime,
                                      58, HG.bestLevel,
                                      56, HG.bestCount };

        // 每条记录一个标题和一个数值，记录之间加间隔
        for (int arrayIndex = 0; arrayIndex + 1 < scoreData.length; arrayIndex += 2)
        {
          menu.addItem(new LabelItem(scoreData[arrayIndex], (byte) 0));
          menu.addItem(new LabelItem(new StringBuffer().append("  ").append(scoreData[arrayIndex + 1]).toString()));

          if (arrayIndex + 2 < scoreData.length)
          {
            menu.addItem(new Counter(offset));
          }
        }
        return;
      }
      menu.softKeyLeftType = 0;
      menu.softKeyLeftArg = -1;
      menu.addItem(new LabelItem(59, (byte) 0));

      return;
      
    }

  }

  /**
   * Receives the screen being left; leaving screen 11 calls HG.leaveCheatScreen.
   */
  public static void onScreenChange(int screen)
  {
    if (screen == 11)
    {
      HG.leaveCheatScreen();
    }
  }

  // 切换选项开关
  public static void onOptionToggle(int cheatId)
  {
    switch (cheatId)
    {
      case 10:
        HG.deadlyShots = !HG.deadlyShots;
        HG.handleCommand(4101, -1);
        break;
      case 11:
        HG.noEnemyDamage = !HG.noEnemyDamage;
        HG.handleCommand(4101, -1);
        break;
      case 12:
        HG.deadlyEnemyShots = !HG.deadlyEnemyShots;
        HG.handleCommand(4101, -1);
        break;
    
      case 13:
        HG.scene.activeSide.health = 10000;
        HG.handleCommand(4101, -1);
    break;
    }
  }

  // 用图块铺满整个屏幕，再画菜单边框
  public static void paintBackground(Graphics g, ListMenu menu)
  {
    int tileW;
    int left;
    int top;
    int right;
    int bottom;
    int tileX;
    int tileY;
    int width;
    int height;
    tileW = MathUtil.frameWidth(6, 0);
    int tileH = MathUtil.frameHeight(6, 0);
    tileX = 0;
    tileY = tileX;
    width = MathUtil.screenWidth;
    height = MathUtil.screenHeight;

    while (tileY <= height)
    {
      for (; tileX <= width; tileX += tileW)
      {
        MathUtil.drawSprite(g, tileX, tileY, 6, 0);
      }

      tileX = 0;
      tileY += tileH;
    }

    left = menu.leftMargin;
    // The frame starts 10 px above topMargin and ends at the bottom margin. Layout type 4 uses the
    // second tile set.
    top = menu.topMargin - 10;
    right = MathUtil.screenWidth - menu.rightMargin;
    bottom = MathUtil.screenHeight - menu.bottomMargin;
    switch (menu.layoutType)
    {
    case 4:
      paintGrid(g, true, left, top, right, bottom);
      break;

    default:
      paintGrid(g, false, left, top, right, bottom);
      break;
    }
  }

  // 用边框图块平铺指定区域
  public static void paintGrid(Graphics g, boolean noChanges, int startX, int startY, int endX, int endY)
  {
    int cellW;
    int cellH;
    int scaledCellH;
    int rowCycle;
    int x;
    int y;

    // In the true mode inner rows advance by a second frame height, and the row counter cycles
    // over 1 instead of 2.
    if (noChanges)
    {
      cellW = MathUtil.frameWidth(4, 0);
      cellH = MathUtil.frameHeight(4, 16384);
      scaledCellH = MathUtil.frameHeight(4, 16387);
      rowCycle = 1;
    }
    else
    {
      cellW = MathUtil.frameWidth(2, 0);
      cellH = MathUtil.frameHeight(2, 0);
      scaledCellH = MathUtil.frameHeight(3, 0);
      rowCycle = 2;
    }
    
    x = startX;
    y = startY;

    int row = 0;
    
    while (y < endY)
    {
      int narrowRow = 0;
      int rowFrame = 0;
      // 第一行、最后一行和中间行使用不同的图块
      if (startY == y)
      {
        rowFrame = 0;
      }
      else if (y + cellH >= endY)
      {
        rowFrame = 32;
      }
      else if (y + cellH + cellH >= endY)
      {
        narrowRow = 1;
        row++;

        if (noChanges)
        {
          rowFrame = 16;
        }
      }
      else
      {
        if (noChanges)
        {
          narrowRow = 1;
        }

        rowFrame = 16;
      }

      for (; x < endX; x += cellW)
      {
        int column;
        int altFrame;
        // Columns: 0 for the left cell, 2 when the cell reaches endX, 1 between them. For example,
        // the right cell of a last row draws frame 2 + 32 = 34.
        if (startX == x)
        {
          column = 0;
          altFrame = row % rowCycle;
        }
        else if (x + cellW >= endX)
        {
          column = 2;
          altFrame = 3 + row % rowCycle;
        }
        else
        {
          column = 1;
          altFrame = 2;
        }

        if (noChanges)
        {
          MathUtil.drawSprite(g, x, y, 4, column + rowFrame);
        }
        else if (narrowRow != 0)
        {
          MathUtil.drawSprite(g, x, y, 3, altFrame << 4);
        }
        else
        {
          MathUtil.drawSprite(g, x, y, 2, column + rowFrame);
        }

      }

      x = startX;

      // Narrow rows advance by the second frame height so the last row lands at the bottom.
      if (narrowRow != 0)
      {
        y += scaledCellH;
      }
      else
      {
        y += cellH;
      }

    }
  }

  /**
   * 绘制标题、背景和菜单项
   */
  public static void paintContent(Graphics g, ListMenu menu)
  {
    if (menu.title != null)
    {
      int titleY = MathUtil.frameHeight(0);
      titleY -= 10;
      int titleWidth = MathUtil.screenWidth;
      int titleHeight = MathUtil.fontHeight(2) + 10;
      int color = MathUtil.getColor(10);
      int color2 = MathUtil.getColor(11);

      if (menu.title != null)
      {
        if (menu.titleCache == null)
        {
          menu.titleCache = MathUtil.layoutText(menu.titleCache, menu.title, 2, 0, titleY,
              titleWidth, titleHeight, 1, color, color2);
        }

        MathUtil.drawLayoutText(g, menu.titleCache, menu.title, 2);
        MathUtil.resetClip(g);
      }

    }

    switch (menu.layoutType)
    {
    // Type 3 fills the screen with a flat colour and draws its frame 10 px past the bottom margin.
    case 3:
        g.setColor(8421504);
        MathUtil.fillArea(g, 0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        paintGrid(g, false, menu.leftMargin, menu.topMargin - 10, MathUtil.screenWidth - menu.rightMargin,
            MathUtil.screenHeight - menu.bottomMargin + 10);
        break;
       
        case 4:
          MathUtil.drawSprite(g, MathUtil.screenWidth / 2, 0, 0);
          break;

      default:
          MathUtil.drawSprite(g, MathUtil.screenWidth / 2, 0, 0);
        break;
      }

    // Example: viewTop 40, view 200, drawn offset 100 give y = 40, so the first item starts at the
    // top of the view.
    int y = menu.viewTop + menu.viewHeight / 2 - menu.targetScrollPos;

    for (int i = 0; i < menu.itemCount; i++)
    {
      MenuItem item;
      int itemHeight;
      
        itemHeight = (item = menu.items[i]).height;
        // 只绘制在上边距以下的项目
        if (y + itemHeight > menu.topMargin)
        {
          clipX = menu.clipLeft;
          clipY = y;
          clipMidY = y + itemHeight / 2;
          clipW = menu.clipWidth;
          clipH = itemHeight;

          // The second setClip keeps this clip's horizontal bounds but replaces the vertical ones
          // with the whole view. An item may paint beyond its own row but not outside the view.
          g.setClip(clipX, y < menu.viewTop ? menu.viewTop : y, clipW, clipH);
          
          g.setClip(g.getClipX(), menu.viewTop, g.getClipWidth(), menu.viewHeight);
          
          item.paint(g);
        }

        y += itemHeight;

        if (y > menu.viewBottom)
        {
          break;
        }
    }

    // Resets to the full screen so later drawing is not limited to the last item.
    g.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);

  }

  /**
   * 方法功能：绘画滚动箭头和软键区域
   */
  public static void paintSoftKeys(Graphics g, ListMenu menu)
  {
    MathUtil.resetClip(g);
    
    int softKeyLeftType;
    int softKeyRightType;
    
    MenuItem selectedItem = menu.getSelectedItem();
    
    softKeyLeftType = menu.softKeyLeftArg != -1 ? menu.softKeyLeftType
        : (selectedItem.selectable ? 1 : -1);
    
    softKeyRightType = menu.softKeyRightArg != -1 ? menu.softKeyRightType
        : (menu.hasHistory() ? 2 : -1);
    
    if (menu.canScrollUp)
    {
      MathUtil.drawSprite(g, MathUtil.screenWidth / 2 + 2, MathUtil.screenHeight, 1, 5);
    }

    if (menu.canScrollDown)
    {
      MathUtil.drawSprite(g, MathUtil.screenWidth / 2 - 2
          - MathUtil.frameWidth(1), MathUtil.screenHeight, 1, 4);
    }
    
    if (softKeyLeftType != -1)
    {
      MathUtil.drawSprite(g, 1, -1 + MathUtil.screenHeight
          , 1, softKeyLeftType, 36);
    }

    if (softKeyRightType != -1)
    {
      MathUtil.drawSprite(g, MathUtil.screenWidth - 1, MathUtil.screenHeight - 1, 1,
          softKeyRightType, 40);
    }

  }
  
  /**
   * Returns a 9-byte array with index 1 set to 1, index 8 set to -1 and every other byte 0.
   */
  public static byte[] newDefaultData()
  {
    byte[] data = new byte[9];
    
    data[8] = -1;
    data[6] = 0;
    data[7] = 0;
    data[1] = 1;
    data[2] = 0;
    data[0] = 0;
    
    return data;
  }
  
 
  /**
   * Null unless initMoreGames could create the data class; every more-games method checks for null
   * and then does nothing.
   */
  private static MoreGamesData moreGames = null;
  
  /**
   * True while the more-games screen is showing; moreGamesKey and the key 13 paths of
   * moreGamesAction change it.
   */
  private static boolean moreGamesActive = false;
  
  public static boolean isMoreGamesActive()
  {
    return (moreGames != null ? moreGamesActive : false);
  }
  
  public static void initMoreGames()
  {
    try
    {
      // The class is loaded by name, so the feature exists only when that class is present. Any
      // error here ends setup in the empty catch at the bottom.
      if ((moreGames = (MoreGamesData) Class.forName("MoreGamesData").newInstance()) != null)
      {
    	 MoreGamesData data;
          (data = moreGames).properties = new Hashtable();

          // If the configuration fails to load, highlightIndex is set to -1, which stops
          // setupScreen from adding the entry.
          if (!data.loadConfig())
          {
            data.highlightIndex = -1;
            return;
          }

          String string;
          // Without a configured name, text id 64 is used; otherwise the name is registered as new
          // text.
          if ((string = data.getProperty("moregames.name")) == null)
          {
            data.selectedIndex = 64;
          }
          else
          {
            data.selectedIndex = MathUtil.registerText(string, false);
          }

          // The link comes from the application property named by the configured key, falling back
          // to a direct link in the configuration.
          data.currentText = MathUtil.getAppProperty(data
              .getProperty("moregames.url.jad.key"));

          if (data.currentText == null)
          {
            data.currentText = data.getProperty("moregames.url");
          }

          if (data.currentText != null)
          {
            // A link that is http, or any link when hasPending is off, enables the single-link
            // mode (highlightIndex 0) and ends setup.
            if (MoreGamesData.isHttpUrl(data.currentText) || !data.hasPending)
            {
                data.highlightIndex = 0;
                return;
            }
          }
          else
          {
            if (data.getProperty("moregames.hook.images.and.link") != null
                && data.getProperty("moregames.hook.images.and.link").equals(
                    "true"))
            {
              data.hasPending = true;
            }


            int i;
            int linklessCount;
            i = 0;
            linklessCount = 0;

            // 统计配置里的游戏数目
            while (data.getProperty("moregames.game."
                + ++i + ".name") != null)
            {
              String jadLink = data.getProperty(data.getProperty("moregames.game."
                + i + ".link.jad.key"));

              if (data.hasPending && !MoreGamesData.isHttpUrl(jadLink))
              {
                if (!MoreGamesData.isHttpUrl(data.getProperty("moregames.game."
                          + i + ".link")))
                {
                  linklessCount++;
                }
              }

              data.operatorIndex++;
            }

            if (linklessCount == data.operatorIndex && data.hasPending)
            {
              data.operatorIndex = 0;
              return;
            }

            // An operator page takes one more index after the games, so gameIndex == operatorIndex
            // marks that page in paint and action code.
            if (data.getProperty("moregames.operator.name") != null)
            {
              data.operatorIndex++;
            }

            if (data.getProperty("moregames.text.visit") != null)
            {
              data.urlKey = data.getProperty("moregames.text.visit");
            }

            if (data.getProperty("moregames.text.back") != null)
            {
              data.linkPrefix = data.getProperty("moregames.text.back");
            }

            if (data.getProperty("moregames.device.platformrequest") != null)
            {
              data.browserSupported = data.getProperty(
                  "moregames.device.platformrequest").equals("true");
            }

            if (data.getProperty("moregames.text.exitapp") != null)
            {
              data.hasError = true;
            }

            // In hasPending mode the starting page moves forward to the first index that has a
            // link.
            if (data.hasPending)
            {
              while (data.getGameLink(data.gameIndex) == null)
                data.gameIndex++;
            }

            String bgColor;
            String textColor;
            String gameOpBgColor;
            String gameOpTextColor;
            String gameNaBgColor;
            String gameNaTextColor;

            // Each colour is read as hexadecimal text with its own default. A malformed value
            // throws into the catch below before highlightIndex reaches 2.
            if ((bgColor = data.getProperty("moregames.color.game.bg")) != null)
            {
              data.colors[0] = Integer.parseInt(bgColor, 16);
            }
            else
            {
              data.colors[0] = 0;
            }


            if ((textColor = data
                .getProperty("moregames.color.game.desc")) != null)
            {
              data.colors[1] = Integer.parseInt(textColor, 16);
            }
            else
            {
              data.colors[1] = 16777215;
            }

            if ((gameOpBgColor = data.getProperty("moregames.color.operator.bg")) != null)
            {
              data.colors[2] = Integer.parseInt(gameOpBgColor, 16);
            }
            else
            {
              data.colors[2] = 0;
            }

            if ((gameOpTextColor = data.getProperty("moregames.color.operator.desc")) != null)
            {
              data.colors[3] = Integer
                  .parseInt(gameOpTextColor, 16);
            }
            else
            {
              data.colors[3] = 16777215;
            }


            if ((gameNaBgColor = data.getProperty("moregames.color.na.bg")) != null)
            {
              data.colors[4] = Integer.parseInt(gameNaBgColor, 16);
            }
            else
            {
              data.colors[4] = 0;
            }


            if ((gameNaTextColor = data.getProperty("moregames.color.na.desc")) != null)
            {
              data.colors[5] = Integer.parseInt(gameNaTextColor, 16);
            }
            else
            {
              data.colors[5] = 16777215;
            }

            // 2 is the multi-game mode; setupScreen then inserts the second kind of entry.
            data.highlightIndex = 2;
          }
      }
    }
    catch (Throwable t)
    {}
  }
    
  /**
   * Key 1 opens the stored link if it is not empty and closes the screen. Any other key lays the
   * data out again and shows the screen.
   */
  public static void moreGamesKey(int i)
  {
    if (moreGames != null)
    {
      MoreGamesData data;
      int key = i;
      boolean active;
      data = moreGames;

      switch (key)
      {
      default:
          data.layout();
        active = true;
        break;

      case 1:
        if (data.currentText != null
            && data.currentText.length() != 0)
        {
          MathUtil.openUrl(data.currentText);
        }

        active = false;
        break;
        
      }

      moreGamesActive = active;
    }
  }

  /**
   * Called each tick. While lines are shown and the delay has run out, the text moves up one pixel
   * if it is taller than the area height textY. Otherwise the delay counts down by 30.
   */
  public static void moreGamesTick()
  {
    if (moreGames != null)
    {

      MoreGamesData data;

      if ((data = moreGames).lines != null && data.scrollDuration <= 0)
      {
        // 文字超出显示区域时逐步滚动
        if ((data.lines.length * MathUtil.fontHeight(4)) > data.textY)
        {
          data.scrollPos++;
        }
      }
      else
      {
        data.scrollDuration -= 30;
      }
    }
  }

  public static void moreGamesReset()
  {
  	if (moreGames != null)
	{
	 moreGames.layout();
	}
  }

  /**
   * Fills the background and draws the game icon, the scrolling description and the arrow and
   * soft-key cells or texts. Cells are cut from the softkeyIcons strip by clipping to one
   * iconWidth.
   */
  public static void paintMoreGames(Graphics g)
  {
	    if (moreGames != null)
	    {
	      MoreGamesData data = moreGames;
	      
	      MathUtil.resetClip(g);

	      MathUtil.fillBackground(g, data.colors[0]);
	      g.setColor(data.colors[1]);
	      
	      if (!data.textMode)
	      {
	        // The operator page uses its own colours when a browser is available and the
	        // unavailable colours otherwise. Its icon is anchored bottom-right (40); other pages
	        // centre the icon at the top, 5 px down (17).
	        if (data.getProperty("moregames.operator.name") != null
	            && data.gameIndex == data.operatorIndex)
	        {
	          if (data.browserSupported)
	          {
	            MathUtil.fillBackground(g, data.colors[2]);
	            g.setColor(data.colors[3]);
	          }
	          else
	          {
	            MathUtil.fillBackground(g, data.colors[4]);
	            g.setColor(data.colors[5]);
	          }

	          if (data.gameIcon != null)
	          {
	            g.drawImage(data.gameIcon, MathUtil.screenWidth,
	                MathUtil.screenHeight - data.iconSize, 40);
	          }
	        }
	        else if (data.gameIcon != null)
	        {
	          g.drawImage(data.gameIcon, MathUtil.screenWidth  >> 1,5,
	              17);
	        }
	      }

	      if (data.lines != null && data.lines.length > 1)
	      {
	        int lineHeight;
	        int rows;
	        int y;
	        int line;
	        lineHeight = MathUtil.fontHeight(4);

	        rows = data.lines.length + 2;
	        y = data.rowHeight - data.scrollPos % lineHeight;

	        // 按滚动量决定从哪一行开始画
	        line = data.scrollPos / lineHeight % rows;

	        g.setClip(data.itemX, data.rowHeight, data.textWidth,
	            data.textY);
	        g.setFont(MathUtil.getFont(4));

	        for (int i = 0; i < rows; i++)
	        {
	          if (line < data.lines.length)
	          {
	            MathUtil.drawText(g, MathUtil.screenWidth >> 1, y, data.lines[line],
	                4, 17, 0, data.colors[1], 0);
	          }

	          y += lineHeight;

	          if (++line >= rows)
	          {
	            line = 0;
	          }
	        }

	      }

	      // A page has a link when it has a direct link or a key naming a present property. The
	      // operator page follows the browser setting, and text mode without a browser never shows
	      // one.
	      boolean hasLink = false;

	      if (data.getProperty("moregames.game."
	          + data.gameIndex + ".link") != null)
	      {
	        hasLink = true;
	      }

	      String jadKey;
	      if ((jadKey = data.getProperty("moregames.game."
	          + data.gameIndex + ".link.jad.key")) != null)
	      {
	        if (data.getProperty(jadKey) != null)
	        {
	          hasLink = true;
	        }
	      }

	      if (data.getProperty("moregames.operator.link") != null)
	      {
	        if (data.gameIndex == data.operatorIndex)
	        {
	          if (data.browserSupported)
	          {
	            hasLink = true;
	          }
	          else
	          {
	            hasLink = false;
	          }
	        }
	      }

	      if (data.textMode && !data.browserSupported)
	      {
	        hasLink = false;
	      }

	      int gameCount = data.operatorIndex;
	      
	      // In hasPending mode only pages 0 to operatorIndex that have a link are counted.
	      if (data.hasPending)
	      {
	        gameCount = 0;

	        // 只统计有链接的游戏
	        for (int i = 0; i <= data.operatorIndex; i++)
	        {
	          if (data.getGameLink(i) != null)
	          {
	            gameCount++;
	          }

	        }

	      }

	      // 多于一个游戏时在两侧画左右箭头
	      if (data.softkeyIcons != null && gameCount > 1
	          && data.operatorIndex > 1 && !data.textMode)
	      {
	        g.setClip(0, 0, data.iconWidth,
	            MathUtil.screenHeight);
	        // Drawing the strip at -5 × iconWidth inside a clip one cell wide shows cell 5 at the
	        // left edge. The right arrow shows cell 4 the same way.
	        g.drawImage(data.softkeyIcons, -(5 * data.iconWidth),
	            (MathUtil.screenHeight >> 1) - (data.iconSize >> 1),
	            20);

	        g.setClip(MathUtil.screenWidth - data.iconWidth,
	            0, data.iconWidth, MathUtil.screenHeight);
	        g.drawImage(data.softkeyIcons, MathUtil.screenWidth
	            - data.iconWidth - 4 * data.iconWidth,
	            (MathUtil.screenHeight >> 1) - (data.iconSize >> 1),
	            20);
	      }

	      if (hasLink && data.softkeyIcons != null)
	      {
	        g.setClip(0, MathUtil.screenHeight
	            - data.iconSize, data.iconWidth,
	            data.iconSize);
	        // Link key at bottom-left shows cell 0. Without an icon strip, urlKey is written
	        // bottom-left (anchor 36) instead.
	        g.drawImage(data.softkeyIcons,
	            0 * data.iconWidth, MathUtil.screenHeight
	                - data.iconSize, 20);
	      }
	      else if (hasLink && data.softkeyIcons == null
	          && data.urlKey != null)
	      {
	        g.setClip(0, MathUtil.screenHeight
	            - data.iconSize, MathUtil.screenWidth,
	            data.iconSize);
	        g.drawString(data.urlKey, 0, MathUtil.screenHeight,
	            36);
	      }

	      if (data.softkeyIcons != null)
	      {
	        g.setClip(MathUtil.screenWidth - data.iconWidth,
	            MathUtil.screenHeight - data.iconSize,
	            data.iconWidth, data.iconSize);
	        // Back key at bottom-right shows cell 1. Without icons, linkPrefix is written
	        // bottom-right only when a link is shown and urlKey is set.
	        g.drawImage(data.softkeyIcons, MathUtil.screenWidth
	            - data.iconWidth - 1 * data.iconWidth,
	            MathUtil.screenHeight - data.iconSize, 20);
	      }
	      else
	      {
	        if (hasLink && data.softkeyIcons == null
	            && data.urlKey != null)
	        {
	          g.setClip(0, MathUtil.screenHeight
	              - data.iconSize, MathUtil.screenWidth,
	              data.iconSize);
	          g.drawString(data.linkPrefix, MathUtil.screenWidth,
	              MathUtil.screenHeight, 40);
	        }
	      }
	    }

  }

  /**
   * Returns false when there is no data. In text mode, key 12 opens the current game only when a
   * browser is supported, and key 13 clears the text layout and returns to the list. In list mode,
   * keys 3 and 4 page back and forward, key 12 opens or shows a message, and key 13 closes.
   */
  public static boolean moreGamesAction(int i)
  {

    if (moreGames == null)
    {
      return false;
    }

    MoreGamesData data;

    int key = i;

    boolean handled;

    data = moreGames;

    if (data.textMode)
    {
      switch (key)
      {
      default:
        handled = false;
        break;

      case 12:
          if (data.browserSupported)
          {
            data.openGame(data.gameIndex);
            handled = true;
          }
          else
          {
            handled = false;
          }
          break;

        case 13:
          data.textY = data.textWidth = data.rowHeight = data.itemX = 0;
          data.lines = null;
          data.textMode = false;

          data.layout();
          handled = true;
          return handled;
        }

      }
    else
    {
      switch (key)
      {
      default:

        handled = false;
        break;

      case 12:
          if (data.operatorIndex > 0)
          {
            // When the operator page is the only page: with a browser it shows the exit text if
            // set, otherwise it opens the page. Without a browser nothing happens.
            if (data.getProperty("moregames.operator.name") != null && data.operatorIndex == 1 )
            {

              if (data.browserSupported)
              {
                if (data.hasError)
                {
                  data.setMessage(data
                      .getProperty("moregames.text.exitapp"));
                }
                else
                {
                  data.openGame(data.gameIndex);
                }

              }
              else
              {
                handled = true;
                break;
              }
            }
            else
            {
              if (data.browserSupported)
              {
                if (data.hasError)
                {
                  data.setMessage(data.getProperty("moregames.text.exitapp"));

                }
                else
                {
                  data.openGame(data.gameIndex);
                }
              }
              else
              {
                // Without a browser the operator page does nothing, and other pages show the
                // no-browser text.
                if ( data.getProperty("moregames.operator.name") != null
                    && data.operatorIndex == data.gameIndex)
                {
                  handled = true;
                  break;
                }
                else
                {
                  data.setMessage(data.getProperty("moregames.text.nobrowser"));
                }
              }
            }
          }

          handled = true;
        break;

      case 13:
        moreGamesActive = false;
        handled = true;


          break;

      case 3:
        if (data.hasPending)
        {
          // Steps back to the previous page with a link. Below 0 the index becomes operatorIndex +
          // 1, so the next step tests operatorIndex.
          while (data.getGameLink(--data.gameIndex) == null)
          {
            if (data.gameIndex < 0)
            {
              data.gameIndex = data.operatorIndex + 1;
            }

          }
        }
        else
        {
          // Without hasPending pages cycle from 1 to operatorIndex. Example: with 3, back from 1
          // gives 3 and forward from 3 gives 1.
          if (data.gameIndex > 1)
          {
            data.gameIndex--;
          }
          else
          {
            data.gameIndex = data.operatorIndex;
          }
        }

        data.layout();
        handled = true;
        break;

      case 4:
        if (data.hasPending)
        {
          while (data.getGameLink(++data.gameIndex) == null)
          {
            // Past operatorIndex the index is set to 0, so the next step tests index 1.
            if (data.gameIndex > data.operatorIndex)
            {
              data.gameIndex = 0;
            }

          }
        }
        else
        {
            
          if (data.gameIndex < data.operatorIndex)
          {
            data.gameIndex++;
          }
          else
          {
            data.gameIndex = 1;
          }
        }

        data.layout();
        handled = true;
        break;
      }
    }

    // A key 13 that neither branch marked handled still closes the screen while it is active.
    if (!handled && moreGames != null && i == 13 && moreGamesActive)
    {
      moreGamesActive = false;
      handled = true;
    }

    return handled;
  }
}
