package net.pelnelor.friendstorus;

import com.jogamp.opengl.util.texture.Texture;

import java.util.HashMap;

/**
 * Single shared pool of the friends' photos: friend i's photo, or null where its download failed,
 * sits at i. That friend's frame is drawable id i+1.
 */
public class TextureCollection {
	protected static TextureCollection instance;
	protected HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();

	protected TextureCollection() {
	}

	public static synchronized TextureCollection getInstance() {
		if (instance == null) {
			instance = new TextureCollection();
		}
		return instance;
	}

	/**
	 * Empties the pool. Textures belong to the GL context they were made in, so a new context
	 * starts without them and the friends' photos are loaded again.
	 */
	public void init() {
		this.textures.clear();
	}

	public void put(int i, Texture texture) {
		this.textures.put(i, texture);
	}

	/**
	 * Counts failed downloads too, so the photos are loaded only once.
	 */
	public int getSize() {
		return this.textures.size();
	}

	/**
	 * The photo for the frame with drawable id id, that is friend id-1's; null where there is
	 * none.
	 */
	public Texture getATexture(int id) {
		return this.textures.get(id - 1);
	}
}
