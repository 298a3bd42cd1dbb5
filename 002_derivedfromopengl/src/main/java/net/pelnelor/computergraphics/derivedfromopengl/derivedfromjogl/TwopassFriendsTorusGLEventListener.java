/*
 * Renders a lit, orthographic view of the shared DrawableCollection onscreen and runs an
 * FBO-backed offscreen drawable in step with it. The constructor builds the offscreen drawable
 * with a SecondpassFriendsTorusGLEventListener, and init adds a ClickedColorGLEventListener to it
 * and attaches the mouse adapter to the onscreen drawable. A mouse press stores its point in
 * mousepoint under that object's lock. Each display hands any pending point to the click listener,
 * marks it consumed, and then displays the offscreen drawable. Drags turn the torus through
 * DrawableCollection, and the hint text shows the selected photo id until photoid_expiring_at
 * milliseconds pass.
 */
package net.pelnelor.computergraphics.derivedfromopengl.derivedfromjogl;

import com.jogamp.newt.Window;
import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.MouseAdapter;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.awt.AWTMouseAdapter;
import com.jogamp.opengl.util.awt.TextRenderer;

import java.awt.Font;
import java.util.Calendar;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES1;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesImmutable;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.fixedfunc.GLLightingFunc;
import javax.media.opengl.glu.GLU;

import net.pelnelor.computergraphics.derivedfromopengl.UnlightedAxis;
import net.pelnelor.computergraphics.math.MathConstants;
import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.computergraphics.math.MathVector3;
import net.pelnelor.friendstorus.DrawableCollection;
import net.pelnelor.friendstorus.FriendsTorus;
import net.pelnelor.friendstorus.TextureCollection;

/**
 * Owns the offscreen drawable for its whole life, and depends on init having run before display,
 * because glu, hints_renderer and the click listener are only created there.
 */
public class TwopassFriendsTorusGLEventListener implements GLEventListener {
    // Offscreen drawable/rendering
    final GLProfile offscreen_glp;
    final GLCapabilities offscreen_caps;
    final GLDrawableFactory offscreen_factory;
    /**
     * Created at 600x400 and resized to the onscreen size in reshape. It is displayed once in init
     * and once at the end of every onscreen display.
     */
    final GLOffscreenAutoDrawable.FBO offscreen_glad;
    int offscreen_width = 600;
    int offscreen_height = 400;
    /**
     * Captured in the constructor and captured again in init after the first offscreen display.
     */
    GLContext offscreen_context;
    GLCapabilitiesImmutable offscreen_chosenCaps;
    /**
     * Null until init runs, and display dereferences it on every frame.
     */
    ClickedColorGLEventListener offscreen_clickcolorGLEventListener;
    private TextRenderer hints_renderer;

    public TwopassFriendsTorusGLEventListener() {
        // ========================================================================== Offscreen
        this.offscreen_glp = GLProfile.getGL2ES2();
        this.offscreen_caps = new GLCapabilities(offscreen_glp);
        /*============= disable doubleBuffer ============*/
        this.offscreen_caps.setDoubleBuffered(false);
        // use a frame buffer object rather than a pbuffer
        this.offscreen_caps.setFBO(true);
        this.offscreen_factory = GLDrawableFactory.getFactory(this.offscreen_caps.getGLProfile());
        // The cast holds only because setFBO(true) was requested above; any other drawable type
        // would throw ClassCastException here.
        this.offscreen_glad = (GLOffscreenAutoDrawable.FBO)
                offscreen_factory.createOffscreenAutoDrawable(null, this.offscreen_caps, null,
                        this.offscreen_width, this.offscreen_height, null);
        this.offscreen_context = this.offscreen_glad.getContext();
        this.offscreen_chosenCaps = this.offscreen_glad.getChosenGLCapabilities();
       // Added first, so JOGL calls it before the click listener that init adds later on every
       // offscreen display.
       this.offscreen_glad.addGLEventListener(new SecondpassFriendsTorusGLEventListener());
    }

    /*------------------------------------------------------ configuration begins */
    float orthoganal_clip_size2 = 10f;
    float orthoganal_clip_size = 10f;
    /**
     * The eye at (5,10,20) looks at the origin with +y up, about 22.9 units away
     * (sqrt(25+100+400)), well inside NEAR_Z..FAR_Z.
     */
    float eyex = 5f;
    float eyey = 10f;
    float eyez = 20f;
    float lookatx = 0f;
    float lookaty = 0f;
    float lookatz = 0f;
    float NEAR_Z = 1f;
    float FAR_Z = 300f;
    /**
     * Multiplied onto the projection after glOrtho; the value 1 leaves the projection unchanged.
     */
    float scale = 1f;
    private static final String hints_string = "Hints: click the photo frame to get the title, drag the mouse to rotate";
    private static final String hints_string2 = "Please delete/replace third-party images within 24 hours after download.";

    private GLU glu;

    @Override
    public void init(GLAutoDrawable glad) {
        final GL2 gl = glad.getGL().getGL2();
        this.glu = new GLU();
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDisable(GL.GL_CULL_FACE);
        // Lights back faces too, which matters because face culling stays disabled.
        gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
        //specify the ambient RGBA intensity of the entire scene
        float[] ambient = {0.2f, 0.2f, 0.2f, 1.0f};
        //specifies the RGBA light direction and source location
        //fourth param: 1- represent a light emitted at a certain position; 0- represent a directional light
        float[] position = {1f, 10f, 5.7f, 1.0f};
        //specifies the RGBA intensity of light
        float[] intensity = {1.0f, 1.0f, 1.0f, 1.0f};
        //specifies the RGBA intensity of specular light
        float[] specColor = {1f, 1f, 1f, 1.0f};
        gl.glEnable(GLLightingFunc.GL_LIGHTING);
        gl.glLightModelfv(GL2ES1.GL_LIGHT_MODEL_AMBIENT, ambient, 0);
        gl.glEnable(GLLightingFunc.GL_LIGHT0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_POSITION, position, 0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_DIFFUSE, intensity, 0);
        gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_SPECULAR, specColor, 0);
        // Lets the current glColor set the material colors of what DrawableCollection draws.
        gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
        gl.glClearColor(1f, 1f, 1f, 1f);// 1f 基本白色
        final MouseListener colorclickMouse = new ColorClickMouseAdapter();
        // A NEWT Window takes the listener directly, and an AWT Component takes it through
        // AWTMouseAdapter. Any other drawable gets no mouse listener, so clicks and drags have no
        // effect on it.
        if (glad instanceof Window) {
            System.out.println("drawable instanceof Window ");
            final Window window = (Window) glad;
            window.addMouseListener(colorclickMouse);
        } else if (GLProfile.isAWTAvailable() && (glad instanceof java.awt.Component)) {
            System.out.println("NOT drawable instanceof Window ");
            final java.awt.Component comp = (java.awt.Component) glad;
            new AWTMouseAdapter(colorclickMouse).addTo(comp);
        }
        // This first offscreen display runs before the click listener is added, so only the
        // second-pass listener takes part in it.
        this.offscreen_glad.display();
        this.offscreen_context = this.offscreen_glad.getContext();
        this.offscreen_chosenCaps = this.offscreen_glad.getChosenGLCapabilities();
        this.offscreen_clickcolorGLEventListener = new ClickedColorGLEventListener();
        this.offscreen_glad.addGLEventListener(this.offscreen_clickcolorGLEventListener);
        // Runs inside init, while the onscreen context is current.
        TextureCollection.getInstance().init();
        // Recreated on every init and released in dispose.
        hints_renderer = new TextRenderer(new Font("SansSerif", Font.BOLD, 16));
        this.hints_renderer.setColor(0f, 0f, 0f, 1.0f);// black
    }

    /**
     * Pixel position of the first hint line, measured from the bottom-left corner of the window.
     * The second line is drawn 20 pixels higher.
     */
    private MathPoint3 hints_position = new MathPoint3(25f, 15f, 0f);

    /**
     * static variable
     */
    public static final long photoid_expiring_at = 5000L; // unit is millisecond

    @Override
    public void dispose(GLAutoDrawable glad) {
        // init makes a new one if the drawable comes back.
        this.hints_renderer.dispose();
    }

    /*------------------------------------------------------ configuration ends */
    @Override
    public void display(GLAutoDrawable glad) {
        final GL2 gl = glad.getGL().getGL2();
        // A translucent GLJPanel that preserves its color buffer clears only depth, which leaves
        // the existing color in place.
        if (GLProfile.isAWTAvailable() && glad instanceof GLJPanel && !((GLJPanel) glad).isOpaque()
                && ((GLJPanel) glad).shouldPreserveColorBufferIfTranslucent()) {
            gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDisable(GL.GL_CULL_FACE);
        gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
        // Has no effect while GL_CULL_FACE is disabled.
        gl.glCullFace(GL.GL_FRONT);
        gl.glFrontFace(GL.GL_CCW);// default GL_CCW 不影响
        // The projection is reset and rebuilt on every frame, so it does not depend on the
        // matrices that reshape left behind.
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(-orthoganal_clip_size, orthoganal_clip_size, -orthoganal_clip_size2, orthoganal_clip_size2, NEAR_Z, FAR_Z);
        gl.glScalef(scale, scale, scale);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        glu.gluLookAt(eyex, eyey, eyez, //
                lookatx, lookaty, lookatz, //
                0, 1, 0);
        gl.glEnable(GLLightingFunc.GL_LIGHTING);// 要在display中启用
        DrawableCollection.getInstance().draw(glad);
        this.hints_renderer.beginRendering(glad.getWidth(), glad.getHeight());
        // -1 is the value meaning no photo is selected.
        if (DrawableCollection.getInstance().getCurrent_selected_photoid() == -1L) {
            this.hints_renderer.draw(hints_string,
                    (int) hints_position.getX(), (int) hints_position.getY());
        } else {
            this.hints_renderer.draw(hints_string + ". Clicked photo id " + DrawableCollection.getInstance().getCurrent_selected_photoid(),
                    (int) hints_position.getX(), (int) hints_position.getY());
            // 超过一定的秒就自动过期
            if (Calendar.getInstance().getTimeInMillis() - DrawableCollection.getInstance().getCurrent_selected_photoid_timestamp() > photoid_expiring_at) {
                // Clearing the selection makes the next frame show the plain hint again.
                DrawableCollection.getInstance().setCurrent_selected_photoid(-1L);
            }
        }
        this.hints_renderer.endRendering();
        this.hints_renderer.beginRendering(glad.getWidth(), glad.getHeight());
        this.hints_renderer.draw(hints_string2,
                (int) hints_position.getX(), (int) hints_position.getY() + 20);
        this.hints_renderer.endRendering();
        UnlightedAxis.draw(gl);
        // forward a pending click to the offscreen color-picking pass
        // The lock keeps a press from landing between the read and the reset.
        synchronized (this.mousepoint) {
            if (this.mousepoint.getX() >= 0f) {
                System.out.println("mousepoint.getX()  >= 0f");
                // Copies the press point, then sets x to -1 so each press is handed over only
                // once.
                this.offscreen_clickcolorGLEventListener.setClickpoint(this.mousepoint.getX(), this.mousepoint.getY(), this.mousepoint.getZ());
                this.mousepoint.setX(-1f);
            }
        }
        // Runs after the click point is set, so the offscreen listeners see a new click in the
        // same frame.
        this.offscreen_glad.display();
    }

    protected boolean filesaved = false;

    @Override
    public void reshape(GLAutoDrawable glad, int x, int y, int width, int height) {
        // Keeps the offscreen buffer the same size as the window, so a window pixel coordinate
        // addresses the same spot in both buffers.
        this.offscreen_glad.setSize(width, height);
        final GL2 gl = glad.getGL().getGL2();
        gl.glViewport(x, y, width, height);
        gl.glOrtho(-orthoganal_clip_size, orthoganal_clip_size, -orthoganal_clip_size2, orthoganal_clip_size2, NEAR_Z, FAR_Z);// 别注释，非常有必要
        gl.glScalef(scale, scale, scale);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        glu.gluLookAt(eyex, eyey, eyez, //
                lookatx, lookaty, lookatz, //
                0, 1, 0);
        gl.glEnable(GLLightingFunc.GL_LIGHTING);
    }

    private boolean mouseRButtonDown = false;
    /**
     * The last pointer position, set on press and updated after each drag step, so each step
     * measures only its own motion.
     */
    private int prevMouseX;
    private int prevMouseY;

    /**
     * Last pressed point; an x below 0 means no click is pending.
     */
    private MathPoint3 mousepoint = new MathPoint3(-1f, 0f, 0f);

    /**
     * Inner class that reads and writes the outer listener's fields. Its events can arrive on a
     * different thread from display, which is why mousepoint is locked.
     */
    class ColorClickMouseAdapter extends MouseAdapter {
        public static final float mouse_move_scope_in_angle = 180.0f;

        @Override
        public void mousePressed(final MouseEvent e) {
            TwopassFriendsTorusGLEventListener.this.prevMouseX = e.getX();
            TwopassFriendsTorusGLEventListener.this.prevMouseY = e.getY();
            // BUTTON3_MASK marks the right button.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                TwopassFriendsTorusGLEventListener.this.mouseRButtonDown = true;
            }
            // Holds the same lock as display, so display never reads x from one press and y from
            // another.
            synchronized (TwopassFriendsTorusGLEventListener.this.mousepoint) {
                // Any press inside the window gives x >= 0, which display takes as a pending
                // click.
                TwopassFriendsTorusGLEventListener.this.mousepoint.setX(TwopassFriendsTorusGLEventListener.this.prevMouseX);
                TwopassFriendsTorusGLEventListener.this.mousepoint.setY(TwopassFriendsTorusGLEventListener.this.prevMouseY);
            }
            System.out.println("ColorClickMouseAdapter mousePressed " + TwopassFriendsTorusGLEventListener.this.mousepoint);

        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                TwopassFriendsTorusGLEventListener.this.mouseRButtonDown = false;
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            FriendsTorus.showThreadId(" mouseDragged");
            final int x = e.getX();
            final int y = e.getY();
            // The source's size is needed to find its center, which the rotation angle is measured
            // around.
            int width = 0;
            int height = 0;
            final Object source = e.getSource();
            if (source instanceof Window) {
                final Window window = (Window) source;
                width = window.getWidth();
                height = window.getHeight();
            } else if (GLProfile.isAWTAvailable() && (source instanceof java.awt.Component)) {
                final java.awt.Component comp = (java.awt.Component) source;
                width = comp.getWidth();
                height = comp.getHeight();
            } else {
                // Sources of any other type cannot be measured, so the drag is rejected with an
                // exception.
                throw new RuntimeException(
                        "Event source neither Window nor Component: " + source);
            }
            // rotation angle between the previous and current points, relative to the center
            final MathVector3 v2 = new MathVector3(x - (width / 2.0F), y - (height / 2.0F), 0.0F);
            final MathVector3 v1 = new MathVector3(TwopassFriendsTorusGLEventListener.this.prevMouseX - (width / 2.0F), prevMouseY - (height / 2.0F), 0.0F);
            final MathVector3 vref = new MathVector3(0.0f, 0.0f, 1.0f);
            final float delta = MathVector3.angleBetweenVWWithAnomalyDetection(v1, v2, vref);
            // A result near -1000 is treated as the function's failure value, so no rotation is
            // applied. The previous point is still updated below.
            if (!MathConstants.isAlmost(delta, -1000.0F)) {
                System.out.println("[prev_x,prev_y,x,y]:[" + TwopassFriendsTorusGLEventListener.this.prevMouseX + "," + prevMouseY + "," + x + "," + y + "," + "]=>clockwise " + delta + "degrees.");
                DrawableCollection.getInstance().torus_delta_rotate(delta);
            }
            // Without this update, every drag event would measure from the press point and rotate
            // by the whole angle again.
            TwopassFriendsTorusGLEventListener.this.prevMouseX = x;
            TwopassFriendsTorusGLEventListener.this.prevMouseY = y;
        }

    }
}
