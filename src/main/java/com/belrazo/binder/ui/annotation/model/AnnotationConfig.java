/*
 * Holds the annotation editor's current settings in one shared instance created when the class
 * loads: selection, colors, font, type, media paths, transform and two keyed maps. Every setter
 * just stores its value, except that setFillColor also sets the shadow color and setStrokeColor
 * also sets the border color. resetDefaults runs from the constructor and restores colors, type,
 * font family, alpha, text size and the background flag only; paths, text, selection and geometry
 * keep their values. The named-item and flag maps exist only after clearEntries has run.
 */
package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;
import android.graphics.RectF;

import android.graphics.Matrix;
import com.belrazo.binder.model.entity.Contact;

import java.util.HashMap;
import java.util.Map;

public class AnnotationConfig {
    private AnnotationConfig() {
        resetDefaults();
    }

    /**
     * resetDefaults reads entries 2, 3, 4 and 6 by index, so reordering the array changes the
     * defaults.
     */
    public static final int[] PRESET_COLORS = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00};

    /**
     * Must stay below PRESET_COLORS: static fields initialize in source order and an array is not
     * a compile-time constant, so otherwise the constructor's resetDefaults would read a null
     * array.
     */
    private static AnnotationConfig INSTANCE = new AnnotationConfig();

    // selected annotation item
    private Contact selectedItem;

    // stroke, fill color, etc.
    private int borderColor;
    private int strokeColor;
    private int shadowColor;
    private int fillColor;

    private String fontFamily;
    private String fontName;
    private int textSize;
    private int alpha;

    private boolean hasBackground;

    private float rotation;

    private float strokeWidth;
    private String backgroundUrl;
    private String imageUrl;
    private String audioPath;
    private String text;

    private String imagePath;

    private String videoPath;
    private String caption;

    private String signature;
    private String stamp;

    /**
     * type, mode and scale start at None, 0 and 1.0f; of these only type is restored by
     * resetDefaults.
     */
    private AnnotationType type = AnnotationType.None;
    private int mode = 0;
    private Contact linkedItem;

    private String label;
    private boolean visible;

    /**
     * Both maps stay null until clearEntries creates them.
     */
    private Map<String, Contact> namedItems;
    private Map<String, Boolean> booleanFlags;

    private Matrix transform;

    private float scale = 1.0f;
    private RectF bounds;

    private int layerIndex;

    private String pdfPath;
    private String documentPath;
    private Resources resources;
    private boolean enabled;

    /**
     * Returns the one instance built at class load; the private constructor allows no other.
     */
    public static AnnotationConfig getInstance() {
        return INSTANCE;
    }

    /**
     * get current selected item's contact instance
     */
    public Contact getSelectedItem() {
        return selectedItem;
    }

    /**
     * set current selected item's contact instance
     */
    public void setSelectedItem(Contact item) {
        selectedItem = item;
    }

    /**
     * set current annotation item's type
     */
    public void setType(AnnotationType type) {
        if (this.type != type) {
            this.type = type;
        }
    }

    /**
     * set fill color
     */
    public void setFillColor(int color) {
        // A later setShadowColor call can still give the shadow a different color from the fill.
        setShadowColor(color);
        fillColor = color;
    }

    /**
     * set stroke color
     */
    public void setStrokeColor(int color) {
        // The border follows the stroke unless setBorderColor is called afterwards, as
        // resetDefaults does.
        setBorderColor(color);
        strokeColor = color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setTextSize(int sizeValue) {
        textSize = sizeValue;
    }

    public void setAlpha(int value) {
        alpha = value;
    }

    /**
     * reset config default values
     */
    public void resetDefaults() {
        // Order matters: setFillColor and setStrokeColor overwrite shadow and border, so the
        // explicit setBorderColor and setShadowColor calls come after them. Final values: fill
        // PRESET_COLORS[4], stroke PRESET_COLORS[3], border PRESET_COLORS[2], shadow 9.
        setFillColor(PRESET_COLORS[4]);
        setType(AnnotationType.None);
        setStrokeColor(PRESET_COLORS[3]);
        setBorderColor(PRESET_COLORS[2]);
        setShadowColor(9);
        setFontFamily("SANS_SERIF");
        setAlpha(19);
        setTextSize(PRESET_COLORS[6]);
        hasBackground = false;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Contact getLinkedItem() {
        return linkedItem;
    }

    public void setLinkedItem(Contact item) {
        linkedItem = item;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Creates the maps on the first call and empties them afterwards; it must run before
     * putNamedItem, which writes to namedItems without a null check.
     */
    public void clearEntries() {
        if (booleanFlags == null) {
            booleanFlags = new HashMap<>();
        } else {
            booleanFlags.clear();
        }
        if (namedItems == null) {
            namedItems = new HashMap<>();
        } else {
            namedItems.clear();
        }
    }

    public void putFlag(String name, boolean value) {
        // Before clearEntries has created the map, the flag is dropped without error.
        if (booleanFlags != null) {
            booleanFlags.put(name, value);
        }
    }

    public boolean hasFlag(String name) {
        // Absent names, and any name before clearEntries, read as false; stored values come from a
        // primitive boolean, so unboxing never meets null.
        if (booleanFlags != null && booleanFlags.containsKey(name)) {
            return booleanFlags.get(name);
        }
        return false;
    }

    public void putNamedItem(String name, Contact item) {
        namedItems.put(name, item);
    }

    public Contact getNamedItem(String name) {
        // Returns null when the name is absent or the map has not been created yet.
        if (namedItems != null && namedItems.containsKey(name)) {
            return namedItems.get(name);
        }
        return null;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setTransform(Matrix transform) {
        // Stores the caller's Matrix reference, as setBounds does with its RectF, so later changes
        // the caller makes to that object show through here.
        this.transform = transform;
    }

    public Matrix getTransform() {
        return transform;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int index) {
        layerIndex = index;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String path) {
        pdfPath = path;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String path) {
        documentPath = path;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
