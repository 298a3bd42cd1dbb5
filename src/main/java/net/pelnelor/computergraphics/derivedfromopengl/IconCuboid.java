/*
 * Draws a lit box around global_position with a textured photo inset on its +z face. When this
 * object is the selected one, it also draws its title as 3D text beside that face. draw looks up
 * the texture by id, translates to the position and calls drawCuboidWithTextureAtFrontFace with
 * the absolute extents. That method builds the eight corners, draws six plain faces, overlays the
 * photo through drawRectangleWithNormalandTexture and places the title according to the rotation
 * angle.
 */
package net.pelnelor.computergraphics.derivedfromopengl;

import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureCoords;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;

import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.computergraphics.math.MathVector3;
import net.pelnelor.friendstorus.DrawableCollection;
import net.pelnelor.friendstorus.TextureCollection;

public class IconCuboid extends DetectableCuboid {
	protected Texture texture;
	protected String title;

	public IconCuboid( MathPoint3 global_position ) {
		super(global_position);
		title = DrawableCollection.getInstance().getATitle();
	}

	/**
	 * Set once a texture lookup returns null, which stops further lookups; after that only
	 * setTexture can give the cuboid a texture.
	 */
	protected boolean continuewithouttexture = false;

	@Override
	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void draw(GLAutoDrawable drawable) {
		if (texture == null && !continuewithouttexture) {
			
			int id = (int)getiD();
			texture = TextureCollection.getInstance().getATexture(id);
			// remember a missing texture so the lookup is not repeated every frame
			if(texture == null)
				continuewithouttexture = true;
		}
		GL2 gl = drawable.getGL().getGL2();
		// Pushing attributes and the matrix keeps the translation, the lighting switch and the
		// material from leaking into later objects.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
		gl.glPushMatrix();
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_COLOR_MATERIAL);
		GLBasket.glTranslatef(gl, global_position);
		
		default_front_material.applyFront(drawable);

		// Absolute values make every extent a distance from the centre: ymin = -1 and ymin = 1
		// both put the bottom at y = -1, and the same holds for x and z.
		drawCuboidWithTextureAtFrontFace(texture, this,  
				 drawable,
				 Math.abs(ymax),  Math.abs(ymin), Math.abs(xmin), Math.abs(xmax),  Math.abs(zmin), Math.abs(zmax));
		
		gl.glPopMatrix();

		gl.glPopAttrib();
	}

	
	private TextRenderer renderer;
	private float textScaleFactor;
		

	public void drawCuboidWithTextureAtFrontFace( Texture texture,
			GLDetectable gldetectable, GLAutoDrawable drawable, float h1, float h2, float l1, float l2,
			float w1, float w2) {
		MathPoint3[] p = new MathPoint3[8];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MathPoint3(0f, 0f, 0f);
		}
		// p0–p3 form the top face at y = h1 and p4–p7 the bottom at y = -h2. Both x sides run from
		// z = -w1 to z = w2.
		p[0].setXYZ(l2, h1, -w1);
		p[1].setXYZ(l2, h1, w2);
		p[2].setXYZ(-l1, h1, w2);
		p[3].setXYZ(-l1, h1, -w1);
		p[4].setXYZ(l2, -h2, -w1);
		p[5].setXYZ(l2, -h2, w2);
		p[6].setXYZ(-l1, -h2, w2);
		p[7].setXYZ(-l1, -h2, -w1);
		// Faces in order: top, the -x side, the +x side, the back at z = -w1 and the front at z =
		// w2; the bottom follows after the photo.
		drawRectangleWithNormal(gldetectable, drawable, p[3], p[2], p[1], p[0]);
		drawRectangleWithNormal(gldetectable, drawable, p[2], p[3], p[7], p[6]);
		drawRectangleWithNormal(gldetectable, drawable, p[0], p[1], p[5], p[4]);
		drawRectangleWithNormal(gldetectable, drawable, p[0], p[4], p[7], p[3]);
		drawRectangleWithNormal(gldetectable, drawable, p[2], p[6], p[5], p[1]);
		// This is drawn over the plain face just drawn. photo_z_offset lifts it toward +z so
		// depth testing does not mix the two.
		if (null != texture)
			drawRectangleWithNormalandTexture(texture, gldetectable,
					drawable, p[2], p[6], p[5], p[1]);
		drawRectangleWithNormal(gldetectable, drawable, p[4], p[5], p[6], p[7]);
		
		// Only the object whose iD matches the selected photo id gets its title drawn.
		if( DrawableCollection.getInstance().getCurrent_selected_photoid() == iD) {
			// The renderer is built lazily on first use and reused on later frames.
			if(null == renderer) {
				renderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, 36));
				renderer.setColor(0.0f, 0.0f, 0.0f, 1.0f);
			}
			renderer.begin3DRendering();
			Rectangle2D bounds = renderer.getBounds(title);
			float w = (float)bounds.getWidth();
			// Text is laid out in font pixels and scaled by this factor, so a title 200 pixels
			// wide spans 2.4 units. The placement left of the box subtracts that width so the text
			// ends before the box.
			textScaleFactor = .012f;
			// normalize the rotation angle into [0, 360) to pick the title placement
			float angles = (float)theta + sigma_delta + 360;
			// Example: theta 30 with sigma_delta 0 gives angles 390, d 1 and r 30, which takes the
			// last branch. If theta + sigma_delta falls below -360, r is negative and also takes
			// the last branch.
			float d = (int)(angles  / 360f);
			float r = angles - d * 360f;
			if( r > 45 && r <= 135) {
				// Starts at the left edge x = -l1, half the box height below the bottom, on the
				// front plane.
				renderer.draw3D( title, 
						p[2].getX(),
						p[6].getY() - (p[2].getY() - p[6].getY())/2,
						p[2].getZ(),
						textScaleFactor);
			// r is between 45 and 135
			} else if( r > 135 && r <= 225) {
				// Ends half the box width left of the left edge and is centred vertically.
				renderer.draw3D( title, 
						(p[2].getX() - (p[1].getX() - p[2].getX())/2) - w * textScaleFactor  ,
						(p[2].getY() + p[6].getY())/2,
						p[2].getZ(),
						textScaleFactor);
			} else if( r > 225 && r <= 315) {
				// r is between 225 and 315
				renderer.draw3D( title, 
						p[2].getX(),
						p[2].getY() + (p[2].getY() - p[6].getY())/2,
						p[2].getZ(),
						textScaleFactor);
			} else {
				// The remaining angles, r at or below 45 or above 315, start the text half the box
				// width right of the right edge, centred vertically.
				renderer.draw3D( title, 
						p[1].getX() + (p[1].getX() - p[2].getX())/2 ,
						(p[2].getY() + p[6].getY())/2,
						p[2].getZ(),
						textScaleFactor);
			}
			renderer.end3DRendering();
		}
	}

	/**
	 * Each photo corner moves inward along its diagonal by this fraction of the diagonal length,
	 * so the photo covers the middle 40 percent of each diagonal.
	 */
	public static final float rim_size_ratio_to_rectangle_diagonal = 0.3f;
	public static final float photo_z_offset = 0.02f;

	public void drawRectangleWithNormalandTexture(Texture texture,
			GLDetectable gldetectable, GLAutoDrawable drawable, MathPoint3 pt0,
			MathPoint3 pt1, MathPoint3 pt2, MathPoint3 pt3) {
		GL2 gl = drawable.getGL().getGL2();
		texture.enable(gl);
		texture.bind(gl);

		// GL_REPLACE makes texel colours replace the lit surface colour, so lighting does not tint
		// the photo.
		gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE,
				GL2.GL_REPLACE);

		TextureCoords coords = texture.getImageTexCoords();

		MathVector3[] v = new MathVector3[3];
		for (int i = 0; i < v.length; i++) {
			v[i] = new MathVector3(0f, 0f, 0f);
		}
		// first diagonal
		v[0] = MathVector3.minus(pt0, pt2);
		// second diagonal
		v[1] = MathVector3.minus(pt1, pt3);
		// normal from the cross product of the diagonals
		v[2] = MathVector3.cross(v[0], v[1]);
		// For the front face p2, p6, p5, p1 the diagonals are (-(l1+l2), h1+h2, 0) and (-(l1+l2),
		// -(h1+h2), 0). Their cross product points along +z, out of the face.
		v[2].normalizeZeroifZero();
		v[0].normalizeZeroifZero();
		v[1].normalizeZeroifZero();

		// add rim 
		float diagonal_length = MathVector3.minus(pt0, pt2).norm2();
		
		// One diagonal length serves both diagonals, which are equal for a rectangle. Example: a
		// diagonal of 10 moves each corner 3 units toward the opposite corner, leaving an inner
		// diagonal of 4. All four corners are then lifted 0.02 along +z.
		MathPoint3 npt0 = MathVector3.plus( 
				MathVector3.plus( 
					new MathVector3(pt0),
					MathVector3.scale( v[0], -rim_size_ratio_to_rectangle_diagonal * diagonal_length)),
					new MathVector3( 0f, 0f, photo_z_offset));
		MathPoint3 npt1 = MathVector3.plus(  
					 MathVector3.plus(
							 new MathVector3( pt1), 
						     MathVector3.scale( v[1], -rim_size_ratio_to_rectangle_diagonal * diagonal_length)),  
						     new MathVector3( 0f, 0f, photo_z_offset));
		MathPoint3 npt2 = MathVector3.plus( 
				MathVector3.plus(
					 new MathVector3(pt2), 
					 MathVector3.scale( v[0], rim_size_ratio_to_rectangle_diagonal * diagonal_length)),
					 new MathVector3( 0f, 0f, photo_z_offset));
		MathPoint3 npt3 = MathVector3.plus( 
				 MathVector3.plus(
						 new MathVector3( pt3), 
						 MathVector3.scale( v[1], rim_size_ratio_to_rectangle_diagonal * diagonal_length)), 
						 new MathVector3( 0f, 0f, photo_z_offset));

		
		gl.glBegin(GL2.GL_POLYGON);

		GLBasket.glNormal3fv(gl, v[2]);
		// Corner order maps pt0 to the image's top-left and pt2 to its bottom-right. Because the
		// front face's top-left corner p2 is passed first, the photo appears upright.
		gl.glTexCoord2f(coords.left(), coords.top());
		GLBasket.glVertex3fv(gl, npt0);
		gl.glTexCoord2f(coords.left(), coords.bottom());

		GLBasket.glVertex3fv(gl, npt1);
		gl.glTexCoord2f(coords.right(), coords.bottom());

		GLBasket.glVertex3fv(gl, npt2);
		gl.glTexCoord2f(coords.right(), coords.top());

		GLBasket.glVertex3fv(gl, npt3);
		gl.glEnd();
		// Disabling the texture here keeps texturing off for the bottom face and for the text
		// drawn afterwards.
		texture.disable(gl);
	}


}
