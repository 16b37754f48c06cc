package kd.bos.form;

/** Stand-in for the host platform (not the platform itself): a form's size. */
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
