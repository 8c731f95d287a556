package fof.dnbcj.doiurf;

import android.graphics.drawable.Drawable;

/**
 * One skin: its file name in the assets folders, its image and its favorite flag.
 */
public class Entity {
    private String name;
    private Drawable image;
    private boolean favorite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
