/*
 * Draws friend photo frames on a torus into a GL drawable, with hint text, axes, drag-to-rotate,
 * click picking through an offscreen FBO pass, and F5 screenshots. init sets up lighting, attaches
 * the mouse and key listeners, adds the click-colour listener to the offscreen drawable, and
 * prepares textures and the text renderer; it must run before display, which relies on all of
 * these. Each display sets up the camera, builds the drawables lazily, loads one texture per
 * friend once the friend list is ready, and draws the scene and overlay. It then hands any pending
 * click to the offscreen listener, renders the offscreen pass, and finally saves a screenshot if
 * one was requested. The input threads and the render thread share two pieces of state: the
 * mousepoint, guarded by its own lock, and the static screenshot flag.
 */
package net.pelnelor.computergraphics.derivedfromopengl.derivedfromjogl;

import com.jogamp.newt.Window;
import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.KeyAdapter;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseAdapter;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.awt.AWTKeyAdapter;
import com.jogamp.newt.event.awt.AWTMouseAdapter;
import com.jogamp.opengl.util.GLReadBufferUtil;
import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;
import com.restfb.types.User;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesImmutable;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.fixedfunc.GLLightingFunc;
import javax.media.opengl.fixedfunc.GLMatrixFunc;
import javax.media.opengl.glu.GLU;

import net.pelnelor.computergraphics.derivedfromopengl.UnlightedAxis;
import net.pelnelor.computergraphics.math.MathConstants;
import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.computergraphics.math.MathVector3;
import net.pelnelor.computergraphics.math.glcomputable.SimpleGLCamera;
import net.pelnelor.friendstorus.DrawableCollection;
import net.pelnelor.friendstorus.FriendsTorus;
import net.pelnelor.friendstorus.TextureCollection;
import net.pelnelor.socialnetwork.HybridHttpServer;

/**
 * 一个花地球Gears效果，及对它的鼠标控制
 */
public class TwopassFriendsTorusGLEventListener implements GLEventListener {
  /**
   * Set by the F5 handler and cleared by display after one read attempt; being static, it is
   * shared by every instance of this listener.
   */
  public static boolean       makeScreenShot       = false;
  final GLProfile             offscreen_glp;
  final GLCapabilities        offscreen_caps;
  final GLDrawableFactory     offscreen_factory;

  /**
   * Single-buffered FBO drawable created at 600x400 and resized in reshape to match the visible
   * drawable; display renders it after the visible scene each frame.
   */
  final GLOffscreenAutoDrawable.FBO offscreen_glad;
  int                         offscreen_width      = 600;
  int                         offscreen_height     = 400;

  GLContext                   offscreen_context;
  GLCapabilitiesImmutable     offscreen_chosenCaps;
  ClickedColorGLEventListener offscreen_clickcolorGLEventListener;

  private TextRenderer        hints_renderer;
  private GLU                 glu;
  public TextRenderer getHints_renderer() {
    return hints_renderer;
  }
  public void setHints_renderer(TextRenderer hints_renderer) {
    this.hints_renderer = hints_renderer;
  }
  /**
   * Field initializers run before this body, so glcamera already exists here and the second-pass
   * listener gets the same camera object as the visible pass; a change to that camera is therefore
   * seen by both passes.
   */
  public TwopassFriendsTorusGLEventListener(){
    offscreen_glp = GLProfile.getDefault();
    offscreen_caps = new GLCapabilities(offscreen_glp);
    offscreen_caps.setDoubleBuffered(false);
    offscreen_caps.setFBO(true);
    offscreen_factory = GLDrawableFactory.getFactory(offscreen_caps.getGLProfile());
    offscreen_glad = (GLOffscreenAutoDrawable.FBO)offscreen_factory.createOffscreenAutoDrawable(null, offscreen_caps, null, offscreen_width ,offscreen_height , null);
    offscreen_context = offscreen_glad.getContext();
    offscreen_chosenCaps = offscreen_glad.getChosenGLCapabilities();
    final SecondpassFriendsTorusGLEventListener listener2ndpass = new SecondpassFriendsTorusGLEventListener();
    offscreen_glad.addGLEventListener(listener2ndpass);
    listener2ndpass.setGlcamera(glcamera);
  }
  
  /**
   * 虚拟相机，代表用户的观察点
   */
  SimpleGLCamera     glcamera    = new SimpleGLCamera(new MathPoint3(5f, 10f,
                                                          20f), new MathPoint3(
                                                          0f, 0f, 0f), 1);

  /**
   * Attached to the input source in init, alongside the mouse adapter.
   */
  KeyListener screenshotKeys = new ScreenshotKeyAdapter();

  class ScreenshotKeyAdapter extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      int kc = e.getKeyCode();
      // Only raises the flag; the pixels are read at the end of the next display, after that frame
      // has been fully drawn.
      if (KeyEvent.VK_F5 == kc) {
        System.out.println("Print Screen to working directory.");
        makeScreenShot = true;
      }
    }
  }
  
  /**
   * Uniform scale multiplied in after the camera projection; at 1.0 it changes nothing.
   */
  float scale = 1.0f;
  private static final String hints_string   = "Click the photo frame to see a friend's detail, drag the mouse to rotate";
  private static final String hints_string2  = "F5 shot a PNG to working directory.";
  
  /**
   * Runs with this drawable's context current, so every GL state set here belongs to the visible
   * drawable, not the offscreen one.
   */
  public void init(GLAutoDrawable drawable) {
    final GL2 gl = drawable.getGL().getGL2();
    glu = new GLU();
    gl.glClearColor(1f, 1f, 1f, 1f);
    gl.glShadeModel(GLLightingFunc.GL_SMOOTH);

    gl.glEnable(GL.GL_DEPTH_TEST);
    gl.glDisable(GL.GL_CULL_FACE);

    // Culling is disabled, so back faces can be seen, and two-sided lighting lights them instead
    // of leaving them dark.
    gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1); // two sided lighting

    // Setup our lighting 
    float[] ambient = { 0.2f, 0.2f, 0.2f, 1.0f };
    // w = 1 makes LIGHT0 a point light at (1, 10, 5.7), transformed by whatever modelview matrix
    // is current at the glLightfv call.
    float[] position = { 1.0f, 10.0f, 5.7f, 1.0f };
    float[] intensity = { 1.0f, 1.0f, 1.0f, 1.0f };
    float[] specColor = { 1.0f, 1.0f, 1.0f, 1.0f };

    gl.glEnable(GLLightingFunc.GL_LIGHTING);
    gl.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT, ambient, 0);
    gl.glEnable(GLLightingFunc.GL_LIGHT0);
    gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_POSITION, position, 0);
    gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_DIFFUSE, intensity, 0);
    gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_SPECULAR, specColor, 0);  
    // Lets glColor calls set the material colour, so drawables can colour themselves without
    // glMaterial calls.
    gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
    gl.glClearColor(1f, 1f, 1f, 1f);  

    MouseListener colorclickMouse = new ColorClickMouseAdapter();
    // Attach input listener
    if (drawable instanceof Window) {
      final Window window = (Window) drawable;
      window.addMouseListener(colorclickMouse);
      window.addKeyListener(screenshotKeys);
    } else if (GLProfile.isAWTAvailable() && drawable instanceof java.awt.Component) {
      final java.awt.Component comp = (java.awt.Component) drawable;
      new AWTMouseAdapter(colorclickMouse).addTo(comp);
      new AWTKeyAdapter(screenshotKeys).addTo(comp);
    }
    
    
    // Create the distinct context and drawable
    offscreen_glad.display();
    offscreen_context = offscreen_glad.getContext();
    offscreen_chosenCaps = offscreen_glad.getChosenGLCapabilities();
    // Created only here, so display must not run before init or the click hand-off has no
    // listener.
    offscreen_clickcolorGLEventListener = new ClickedColorGLEventListener();
    offscreen_glad.addGLEventListener(offscreen_clickcolorGLEventListener);
    
    // Called while the visible context is current.
    TextureCollection.getInstance().init();
    
    hints_renderer = new TextRenderer(new Font("SansSerif", Font.BOLD, 16));
    hints_renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
  }

  /**
   * Pixel position in the text renderer's window space, from the lower-left corner; the second
   * hint line is drawn 20 pixels higher.
   */
  private MathPoint3 hints_position = new MathPoint3(25,15,0);

  public void dispose(GLAutoDrawable drawable) {
    // init makes a new one if the drawable comes back.
    hints_renderer.dispose();
  }

  /**
   * Runs every frame; the order matters: scene, overlay, click hand-off, offscreen pass, then
   * screenshot.
   */
  public void display(GLAutoDrawable drawable) {
    // Get the GL2 object for immediate mode commands
    final GL2 gl = drawable.getGL().getGL2();

    // Clear the drawing area
    if (GLProfile.isAWTAvailable() && drawable instanceof GLJPanel
        && !((GLJPanel) drawable).isOpaque()
        && ((GLJPanel) drawable).shouldPreserveColorBufferIfTranslucent()) {
      gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
    } else {
      gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
    }
    gl.glClearColor(1f, 1f, 1f, 1f);  
    
    gl.glEnable(GL.GL_DEPTH_TEST);
    gl.glDisable(GL.GL_CULL_FACE);
    gl.glShadeModel(GLLightingFunc.GL_SMOOTH);

    gl.glCullFace(GL.GL_FRONT);

    gl.glFrontFace(GL.GL_CCW); // (CounterClockWise(逆时针方向))counter-clockwise
                                // polygons take on the front color.
    gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
    gl.glLoadIdentity();
    glcamera.applyProjection(gl, glu);
    gl.glScalef(scale, scale, scale);

    gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
    gl.glLoadIdentity();
    glcamera.applyLookat(glu);
    gl.glEnable(GLLightingFunc.GL_LIGHTING);

    // Builds the default drawables when the collection is empty, e.g. on the first frame before
    // any friends have arrived.
    if(DrawableCollection.getInstance().getSize() <= 0){
      DrawableCollection.getInstance().init();
    }
    // Friend textures are loaded only once the friend list is ready and non-empty and no textures
    // are stored yet.
    if(HybridHttpServer.friends_inited
        && HybridHttpServer.myFriends.getData().size() > 0 
        && TextureCollection.getInstance().getSize() <= 0){
      // The collection is sized to the friend count before the elements are set.
      DrawableCollection.getInstance().init( HybridHttpServer.myFriends.getData().size() );
    
      // Friend i goes in texture key i but drawable slot i+1; e.g. the third friend (i = 2) uses
      // key 2 and slot 3.
      int i=0;
      for(User u : HybridHttpServer.myFriends.getData()){
        Texture texture_him = null;
        try {
          // The picture URL is built from the user id; the download runs on the GL thread inside
          // display, so the frame waits for every picture.
          URL url = new URL("https://graph.facebook.com/"+u.getId()+"/picture?return_ssl_resources=1");
          try {
            // true asks TextureIO to build mipmaps.
            texture_him = TextureIO.newTexture(url, true, null);
          } catch (GLException e) {
            texture_him = null;
            e.printStackTrace();
          } catch (IOException e) {
            texture_him = null;
            e.printStackTrace();
          } finally {
            // Both branches store the entry, with a failed photo stored as null, so each index
            // keeps its friend's position in the list.
            if(null != texture_him){
              TextureCollection.getInstance().put(i,texture_him);
              DrawableCollection.getInstance().setElement(i+1,texture_him,u.getName());
              System.out.println(u.getName());
            }else{
              TextureCollection.getInstance().put(i,texture_him);
              DrawableCollection.getInstance().setElement(i+1,texture_him,u.getName());
              System.out.println(u.getName()+" has no photo got");
            }
          }
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
        i++;
      }
      System.out.println("getSize () ="+TextureCollection .getInstance().getSize() );
    }
    
    DrawableCollection.getInstance().draw(drawable);
    
    hints_renderer.beginRendering(drawable.getWidth(), drawable.getHeight()); 
    // -1 means no photo is selected.
    if(-1 == DrawableCollection.getInstance().getCurrent_selected_photoid()){
      hints_renderer.draw(hints_string,(int)hints_position.getX(),(int)hints_position.getY());
    }
    else {
      hints_renderer.draw(hints_string + ". Clicked photo id "+ DrawableCollection.getInstance().getCurrent_selected_photoid()
                              , (int)hints_position.getX(),(int)hints_position.getY());
      //选择显示时间控制
      if(Calendar.getInstance().getTimeInMillis() 
          - DrawableCollection.getInstance().getCurrent_selected_photoid_timestamp() > photoid_expiring_at ){
        DrawableCollection.getInstance().setCurrent_selected_photoid(-1l);
      }
    }
    hints_renderer.endRendering();
    
    // The second hint line gets its own begin/end pair and sits 20 pixels above the first.
    hints_renderer.beginRendering(drawable.getWidth(), drawable.getHeight()); 
    hints_renderer.draw(hints_string2, (int)hints_position.getX(),(int)hints_position.getY() + 20);
    hints_renderer.endRendering();
    
    UnlightedAxis.draw(gl);
    // An x below zero means no click is pending. Resetting it to -1 hands each press to the
    // offscreen pass exactly once. The lock keeps a press from landing between the read and the
    // reset.
    synchronized (mousepoint) {
      if(mousepoint.getX()  >=0f){
        System.out.println("mousepoint.getX()  >= 0f");
        
        // Coordinates are passed exactly as the mouse event gave them, with no y flip here.
        offscreen_clickcolorGLEventListener.setClickpoint(mousepoint.getX(), mousepoint.getY(),mousepoint.getZ());
        mousepoint.setX(-1f);
      }
    }
    
    // Runs after the hand-off, so this same frame's offscreen pass sees the new click point.
    offscreen_glad.display();

    if (makeScreenShot) {
      // Reads the visible drawable after the scene is drawn; e.g. with sequence reaching 7 the
      // file is FriendsTorus + filestamp + "007".png in the working directory. The flag is cleared
      // even if the read fails.
      if (screenshot_reader.readPixels(gl, false)) {
        final String filename = "FriendsTorus" + filestamp
            + String.format("%03d", sequence.incrementAndGet());
        screenshot_reader.write(new File(filename + ".png"));
      }
      makeScreenShot = false;
    }
  }
  /**
   * Reads the buffer without alpha and without writing to a texture.
   */
  private final GLReadBufferUtil screenshot_reader = new GLReadBufferUtil(false, false);
  /**
   * Fixed when the class loads, so every shot taken in one run shares the same prefix.
   */
  static final long filestamp = Calendar.getInstance().getTimeInMillis();
  /**
   * Static counter that gives each shot a distinct three-digit suffix within the run.
   */
  protected static AtomicLong sequence = new AtomicLong(0);
  /**
   * Milliseconds a selected photo id stays shown in the hint line.
   */
  public static final long photoid_expiring_at = 5000;
  protected boolean filesaved = false;

  /**
   * The offscreen FBO is resized to the visible size so click pixels map one-to-one onto the
   * offscreen image; the camera also takes the new size for its projection.
   */
  public void reshape(GLAutoDrawable drawable, int x, int y, int width,
      int height) {
    offscreen_glad.setSize(width, height);
    GL2 gl = drawable.getGL().getGL2();

    gl.glViewport(x, y, width, height);
    glcamera.setScreenWidthHeight(width, height);
    gl.glScalef(scale, scale, scale);
    
    glcamera.applyProjection(gl, glu);
    
    gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
    gl.glLoadIdentity();
    glcamera.applyLookat(glu);
    gl.glEnable(GLLightingFunc.GL_LIGHTING);
  }
  
  /**
   * Set on right-button press and cleared on right-button release.
   */
  private boolean   mouseRButtonDown     = false;
  
  /**
   * Pending click in window pixels; an x below zero means nothing is pending, and it starts that
   * way.
   */
  private MathPoint3 mousepoint = new MathPoint3(-1f,0,0);
  
  class ColorClickMouseAdapter extends MouseAdapter {
    public static final float mouse_move_scope_in_angle = 180.0f;

    /**
     * Records the drag start point and queues the click for the next display under the mousepoint
     * lock.
     */
    public void mousePressed(MouseEvent e) {
      prevMouseX = e.getX();
      prevMouseY = e.getY();
      // BUTTON3 is the right mouse button.
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        mouseRButtonDown = true;
      }
      synchronized (mousepoint) {
        mousepoint.setX(prevMouseX);
        mousepoint.setY(prevMouseY);
      }
      System.out.println("ColorClickMouseAdapter mousePressed "+mousepoint);
    }

    public void mouseReleased(MouseEvent e) {
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        mouseRButtonDown = false;
      }
    }

    /**
     * Rotates the torus by the signed angle, about +z, between the previous and current pointer
     * positions measured from the source's centre; e.g. with a 600x400 source, moving from
     * (400,200) to (300,300) gives v1 = (100,0) and v2 = (0,100), a 90 degree turn.
     */
    public void mouseDragged(MouseEvent e) {
      FriendsTorus.showThreadId(" mouseDragged");
      final int x = e.getX();
      final int y = e.getY();
      int width = 0;
      int height = 0;

      Object source = e.getSource();
      if (source instanceof Window) {
        Window window = (Window) source;
        width = window.getWidth();
        height = window.getHeight();
      } else if (GLProfile.isAWTAvailable()
          && source instanceof java.awt.Component) {
        java.awt.Component comp = (java.awt.Component) source;
        width = comp.getWidth();
        height = comp.getHeight();
      } else {
        // Without a known source there is no size, and so no centre to measure angles from.
        throw new RuntimeException(
            "Event source neither Window nor Component: " + source);
      }
      
      MathVector3 v2 = new MathVector3(x - width / 2.0f, y - height / 2.0f, 0);
      MathVector3 v1 = new MathVector3(prevMouseX - width / 2.0f, prevMouseY
                                                              - height / 2.0f,
                                                              0);
      MathVector3 vref = new MathVector3(0.0f, 0.0f, 1.0f);
      
      
      float delta = MathVector3.angleBetweenVWWithAnomalyDetection(v1, v2, vref);
      // -1000 marks an anomalous angle
      if(!MathConstants.isAlmost(delta, -1000.0f)){
        System.out.println("[prev_x,prev_y,x,y]:[" + prevMouseX + "," + prevMouseY 
        +"," +x+"," +y
          + ",]=>clockwise " + delta +"degrees.");
        
         DrawableCollection.getInstance().torus_delta_rotate(delta);
      }

      // The previous point is updated even when the angle is rejected, so the next step is
      // measured from this position.
      prevMouseX = x;
      prevMouseY = y;
    }
  }

  /**
   * Written by both mousePressed and mouseDragged, so a press resets the origin of the next drag.
   */
  private int prevMouseX, prevMouseY;
}
