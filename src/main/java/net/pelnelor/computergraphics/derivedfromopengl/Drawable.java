package net.pelnelor.computergraphics.derivedfromopengl;

import com.jogamp.opengl.util.texture.Texture;

import javax.media.opengl.GLAutoDrawable;

import net.pelnelor.computergraphics.math.MathPoint3;
import net.pelnelor.friendstorus.DrawableCollection;

/**
 * Something drawn at a place in the scene, with an id and a flat colour index for picking.
 */
public abstract class Drawable {
	protected MathPoint3 global_position;
	protected long iD;
	/**
	 * r, g, b, a of the flat colour the picking pass draws this object in.
	 */
	protected byte[] colorindex = new byte[4];

	/**
	 * The collection fills its ring from empty, one element at a time, so the elements of each
	 * fill take the ids 1..n.
	 */
	public Drawable(MathPoint3 global_position) {
		this.global_position = global_position;
		this.iD = DrawableCollection.getInstance().getSize() + 1;
	}

	public long getiD() {
		return iD;
	}

	public void setColorindex(byte r, byte g, byte b, byte a) {
		colorindex[0] = r;
		colorindex[1] = g;
		colorindex[2] = b;
		colorindex[3] = a;
	}

	public abstract void draw(GLAutoDrawable drawable);

	public abstract void setTexture(Texture texture);

	public abstract void setTitle(String title);
}
