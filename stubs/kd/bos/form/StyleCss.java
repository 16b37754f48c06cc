// Stand-in for the host platform (kd.bos), not the platform itself.
package kd.bos.form;

/** A form's size. */
public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
