package me.belrora.yoc.support.view.flexview;

/**
 * Interface for getting real height callback refreshHight
 */
public interface FlexHeightRefresher {
    /**
     * CustomFlexView remeasures here and sets its down view to the full content height.
     */
    void refreshHeight();
}
