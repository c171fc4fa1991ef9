/*
 * Loads a role's animation: the .ani file, then its images from imagePath. When the config's
 * cutSpLibImg is on, the frames are cut into single images before they are drawn.
 */
final class AnimationLoader {

    public static Animation load(String aniFile, String imagePath, boolean fast) {
        Animation animation = new Animation(aniFile);
        animation.loadImages(imagePath);
        if (GameMIDlet.self.cutSpLibImg) {
            animation.createImages(fast);
        }
        return animation;
    }
}
