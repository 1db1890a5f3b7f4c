// Stand-in for PlayerAnimator's FirstPersonConfiguration: which arms and items show in first person.
package dev.kosmx.playerAnim.api.firstPerson;

/**
 * Unlike PlayerAnimator's, this is fixed when constructed: it has no no-argument constructor and
 * no setters.
 */
public class FirstPersonConfiguration {
    private final boolean showRightArm;
    private final boolean showLeftArm;
    private final boolean showRightItem;
    private final boolean showLeftItem;

    public FirstPersonConfiguration(boolean showRightArm, boolean showLeftArm, boolean showRightItem, boolean showLeftItem) {
        this.showRightArm = showRightArm;
        this.showLeftArm = showLeftArm;
        this.showRightItem = showRightItem;
        this.showLeftItem = showLeftItem;
    }

    public boolean isShowRightArm() {
        return this.showRightArm;
    }

    public boolean isShowLeftArm() {
        return this.showLeftArm;
    }

    public boolean isShowRightItem() {
        return this.showRightItem;
    }

    public boolean isShowLeftItem() {
        return this.showLeftItem;
    }
}
