/*
 * Builds styled text for form fields, table cells and list columns by appending to a
 * SpannableStringBuilder owned by the caller. Each entry point works in the same order: an
 * optional leading style image, then either a centered style image or the field content, then an
 * optional trailing image. This lets callers append several fields into one builder in sequence.
 * Field content becomes a remote image span when resolveImage yields a BinaryRef, and otherwise
 * becomes cleaned text or HTML. The range just appended is then styled by applyTextSpans or
 * applyCellSpans from the colors and font flags StyleAttributes reports for that field, and style
 * images come from RemoteBitmapCache scaled to the default table text height.
 */
package com.eldato.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import app.dialog.client.CellValue;
import app.dialog.client.FieldDef;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;
import app.text.StringUtil;
import app.core.ValueFormatter;
import app.core.base.data.model.StyleAttributes;
import app.core.base.data.model.StyledRecord;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.FieldTypes;

import com.eldato.android.activity.HomePageActivity;
import com.eldato.android.component.cvTableView.CachedImageSpan;
import com.eldato.android.component.cvTableView.TableViewUtils;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.util.DisplayUtils;
import com.eldato.android.util.ImageRequest;
import com.eldato.android.util.RemoteBitmapCache;
import com.eldato.gml.GlobalGML;

public class SpanFormatter {

    /**
     * Pixel size for 100dp, computed once at class load; the cell and column paths compute
     * dpToPx(100) themselves instead of reading this field.
     */
    public static int iconSize = DisplayUtils.dpToPx(100);
    /**
     * Target height for style images in appendScaledImage, taken once from the table's default
     * text size so icons match one line of text.
     */
    private static float starSize = TableViewUtils.defaultTextSize;

    /**
     * Appends the content of a property/column to a SpannableStringBuilder.
     */
    public static void appendFormattedValue(
            SpannableStringBuilder stringBuilder,
            StyledRecord record,
            String fieldPropName,
            Object fieldValue,
            HtmlImageGetter htmlImageGetter,
            PropertyDef propDef,
            FieldDef fieldDef,
            ImageRequest imageRequest,
            boolean convertHtmlSpecialChars
    ) {
        // (leading image)
        if (StyleAttributes.isLeftAlignedOf(record, fieldPropName) || StyleAttributes.underPlacementOf(record, fieldPropName)) {
            // Here an under-placed image goes before the text, whereas appendCellContent puts it
            // after the content.
            appendScaledImage(StyleAttributes.imageNameOf(record, fieldPropName), stringBuilder);
            stringBuilder.append(" ");
        }
        // A centered image takes the place of the field content entirely, so the value, the
        // override text and the image request are not used for this field.
        if (StyleAttributes.isCenteredOf(record, fieldPropName)) {
            stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(record, fieldPropName), stringBuilder);
        } else {
            String overrideTextField = StyleAttributes.overrideTextOf(record, fieldPropName);
            // The presentation style comes from the field definition when there is one; otherwise
            // it is read from propDef, which must then be non-null.
            String mode = (fieldDef != null) ? fieldDef.getPresentationStyle() : propDef.getStyle();
            // A BinaryRef value is shown as an image directly, and a String value is checked for
            // an image only when an ImageRequest is supplied; any other value yields no image.
            BinaryRef imageRef = (fieldValue instanceof BinaryRef)
                    ? (BinaryRef) fieldValue
                    : ((fieldValue instanceof String) && imageRequest!=null)
                    ? resolveImage((String) fieldValue, overrideTextField, imageRequest.binaryRef, propDef, mode)
                    : null;
            // Text is computed only when there is no image. If the value is neither a String nor
            // an ImageRef and there is no override text, the cast throws ClassCastException.
            String value = (imageRef == null)
                    ? StringUtil.clean(((overrideTextField != null) ? overrideTextField.trim() : ((String) fieldValue).trim()))
                    : null;
            // When neither text nor image is available, nothing is appended for the content part.
            if ((value != null) || (imageRef != null)) {
                // Bitmap
                if (imageRef != null) {
                    // Remote image
                    Drawable drawable = imageRequest.loader.loadDrawable(imageRef, imageRequest.runnable, imageRequest.callback, imageRequest.sizes);
                    if(drawable != null) {
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        int startIx = stringBuilder.length();
                        // The three spaces are placeholder characters that the ImageSpan draws
                        // over, and the span covers exactly them.
                        stringBuilder.append("   ");
                        stringBuilder.setSpan(imageSpan, startIx, stringBuilder.length(), 0);
                    }
                }
                // Html/Text
                else {
                    int startIx = stringBuilder.length();
                    // Tags are parsed only when conversion is requested. Text containing "<img"
                    // goes through htmlImageGetter so embedded images can be resolved, and other
                    // HTML uses the plain fromHtml overload.
                    if(convertHtmlSpecialChars) {
                        if (value.contains("<img")) {
                            stringBuilder.append(Html.fromHtml(value, htmlImageGetter, null));
                        } else {
                            stringBuilder.append(Html.fromHtml(value));
                        }
                    } else {
                        stringBuilder.append(value);
                    }
                    // Styling covers only the text appended in this call, from startIx to the new
                    // end, so spans on earlier fields in the builder stay as they were.
                    applyTextSpans(startIx, stringBuilder.length(), record, fieldPropName, stringBuilder);
                }
            }
        }
        // (trailing image)
        if (StyleAttributes.isRightAlignedOf(record, fieldPropName)) {
            stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(record, fieldPropName), stringBuilder);
        }
    }

    /**
     * Lays out a table cell the same way appendFormattedValue lays out a field, with four
     * differences: the value is formatted by ValueFormatter, HTML is chosen by the property's data
     * dictionary type, text is padded with one space on each side, and the cell's background color
     * and any stretched background image are applied to the TextView itself.
     */
    public static void appendCellContent(TextView textView, SpannableStringBuilder stringBuilder, ListRow row, CellValue cell,
                                         ImageRequest imageRequest) {
        // (leading image)
        if (StyleAttributes.isLeftAlignedOf(row, cell.getName())) {
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
            stringBuilder.append(" ");
        }

        // Both indexes stay 0 when no content is appended, so applyCellSpans below sees an empty
        // range and adds nothing. They are set only around the centered image, the remote image or
        // the padded text.
        int startIx=0, endIx=0;
        if (StyleAttributes.isCenteredOf(row, cell.getName())) {
            startIx = stringBuilder.length();
            stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
            stringBuilder.append(" ");
            endIx = stringBuilder.length();
        } else {
            String fieldValue = ValueFormatter.formatValue(row.getValue(cell.getName()), cell.getPropertyDef(), false);
            String overrideTextField = StyleAttributes.overrideTextOf(row, cell.getName());
            String value = StringUtil.clean(((overrideTextField != null) ? overrideTextField.trim() : fieldValue.trim()));
            // Unlike appendFormattedValue, the text is always computed here, so a cell can have
            // both a value and an image ref; in that case the image branch is taken.
            BinaryRef imageRef = resolveImage(fieldValue, overrideTextField, imageRequest.binaryRef, cell.getPropertyDef(), cell.getPropertyDef().getStyle());
            if ((value != null) || (imageRef != null)) {
                // Bitmap
                if (imageRef != null) {
                    // Remote image
                    Drawable drawable = imageRequest.loader.loadDrawable(imageRef, imageRequest.runnable, imageRequest.callback, DisplayUtils.dpToPx(100));
                    if (drawable != null) {
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        startIx = stringBuilder.length();
                        stringBuilder.append("   ");
                        endIx = stringBuilder.length();
                        stringBuilder.setSpan(imageSpan, startIx, endIx, 0);
                    }
                }
                // Html/Text
                else {
                    startIx = stringBuilder.length();
                    stringBuilder.append(" ");
                    boolean isHtml = (cell != null && cell.getPropertyDef() != null && cell.getPropertyDef().matchesDataDictionaryKey(FieldTypes.HTML_TYPE));
                    if (isHtml) {
                        if (value.contains("<img")) {
                            stringBuilder.append(Html.fromHtml(value, new HtmlImageGetter(textView), null));
                        } else {
                            stringBuilder.append(Html.fromHtml(value));
                        }
                    } else {
                        stringBuilder.append(value);
                    }
                    stringBuilder.append(" ");
                    endIx = stringBuilder.length();
                }
            }
        }
        // Passing the TextView makes applyCellSpans put the background color on the whole view
        // instead of a span over this range.
        applyCellSpans(textView, startIx, endIx, row,  cell.getName(), stringBuilder);

        // (trailing image)
        if (StyleAttributes.isRightAlignedOf(row, cell.getName()) || StyleAttributes.underPlacementOf(row, cell.getName())) {
            // In a cell, right-aligned and under-placed images both go after the content.
            stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
        }
        // Handle back ground image
        if (StyleAttributes.stretchUnderOf(row, cell.getName())) {
            // The bounds cap the decoded bitmap at the home page's maximum image size in both
            // directions.
            Point bounds = new Point( HomePageActivity.getMaxImageSize(), HomePageActivity.getMaxImageSize());
            Bitmap backgroundBitmap = RemoteBitmapCache.getBitmap(StyleAttributes.imageNameOf(row, cell.getName()), bounds);
            if (backgroundBitmap != null) {
                // When the cell has a background color, the image is drawn over a solid fill of
                // that color, so its transparent areas show the color.
                backgroundBitmap = tintBitmap(textView, row, cell, backgroundBitmap);
                BitmapDrawable background = new BitmapDrawable(backgroundBitmap);
                // This replaces any background color that applyCellSpans set on the same view
                // earlier in this call.
                textView.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Appends one column of a list row. When the row is shown as a tile, the column can be
     * prefixed by its heading as a label in the list label color. Spacing around images depends on
     * whether labels are included, whether the row is a tile, and whether the column is last on
     * its screen row.
     */
    public static void appendColumnContent(TextView textView, SpannableStringBuilder stringBuilder, ListRow row,
                                           CellValue cell, int displayOrder, boolean isLastInScreenRow,
                                           boolean isListTile, boolean includeListTileLabels,
                                           ImageRequest imageRequest) {

        // (label)
        if(isListTile && !cell.getHeading().isEmpty()) {
            int startIx = stringBuilder.length();
            // The heading is written as " Name: " and the whole padded label, including its
            // spaces, gets the label color.
            stringBuilder.append(" " + cell.getHeading() + ": ");
            int endIx = stringBuilder.length();
            if(startIx<endIx) {
                stringBuilder.setSpan(new ForegroundColorSpan(GlobalGML.getListLabelTextColor()), startIx, endIx, 0);
            }
        }
        // (leading image)
        if (StyleAttributes.isLeftAlignedOf(row, cell.getName()) || StyleAttributes.underPlacementOf(row, cell.getName())) {
            // A separating space comes before the image only in plain rows without labels where
            // this column is not the last on its screen row.
            if (!includeListTileLabels && !isListTile && !isLastInScreenRow)
                stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
            if (includeListTileLabels) stringBuilder.append(" ");
        }
        if (StyleAttributes.isCenteredOf(row, cell.getName())) {
            stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
            stringBuilder.append(" ");
        } else {
            String fieldValue = ValueFormatter.formatValue(row.getValue(cell.getName()), cell.getPropertyDef(), false);
            String overrideTextField = StyleAttributes.overrideTextOf(row, cell.getName());
            String value = StringUtil.clean(((overrideTextField != null) ? overrideTextField.trim() : fieldValue.trim()));
            BinaryRef imageRef = resolveImage(fieldValue, overrideTextField, imageRequest.binaryRef, cell.getPropertyDef(), cell.getPropertyDef().getStyle());
            if ((value != null) || (imageRef != null)) {
                // Bitmap
                if (imageRef != null) {
                    // Remote image
                    Drawable drawable = imageRequest.loader.loadDrawable(imageRef, imageRequest.runnable, imageRequest.callback, DisplayUtils.dpToPx(100));
                    if(drawable != null) {
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        int startIx = stringBuilder.length();
                        stringBuilder.append("   ");
                        stringBuilder.setSpan(imageSpan, startIx, stringBuilder.length(), 0);
                    }
                }
                // Html/Text
                else {
                    int startIx = stringBuilder.length();
                    stringBuilder.append(" ");
                    boolean isHtml = (cell != null && cell.getPropertyDef() != null && cell.getPropertyDef().matchesDataDictionaryKey(FieldTypes.HTML_TYPE));
                    if(isHtml) {
                        if (value.contains("<img")) {
                            stringBuilder.append(Html.fromHtml(value, new HtmlImageGetter(textView), null));
                        } else {
                            stringBuilder.append(Html.fromHtml(value));
                        }
                    } else {
                        stringBuilder.append(value);
                    }
                    stringBuilder.append(" ");
                    // With a null TextView the background color becomes a span over just this
                    // column's text rather than the background of the whole view.
                    applyCellSpans(null, startIx, stringBuilder.length(), row,  cell.getName(), stringBuilder);
                }
            }
        }
        // (trailing image)
        if (StyleAttributes.isRightAlignedOf(row, cell.getName())) {
            if (includeListTileLabels) stringBuilder.append(" ");
            appendScaledImage(StyleAttributes.imageNameOf(row, cell.getName()), stringBuilder);
            stringBuilder.append(" ");
        }
    }


    /**
     * Appends a three-space placeholder and covers it with the cached style image, scaled to
     * starSize height with its aspect ratio kept. When the cache returns no bitmap, a 16 by 16
     * grey star is used instead, and a null image name appends nothing.
     */
    public static void appendScaledImage(String remoteImage, SpannableStringBuilder stringBuilder) {
        if(remoteImage!=null) {
            Point bounds = new Point( HomePageActivity.getMaxImageSize(), HomePageActivity.getMaxImageSize());
            Bitmap image = RemoteBitmapCache.getBitmap(remoteImage, bounds);
            int startIx = stringBuilder.length();
            stringBuilder.append("   ");
            int endIx = stringBuilder.length();
            if(image != null) {
                BitmapDrawable drawable = new BitmapDrawable(image);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Example: a 200 by 100 bitmap with starSize 40 gives percentage 0.4, so its
                // bounds become 80 by 40.
                double percentage = (double) starSize / height;
                int scaledHeight = (int)starSize;
                int scaledWidth = (int)(width * percentage);
                drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                CachedImageSpan imageSpan = new CachedImageSpan(drawable, 0);
                stringBuilder.setSpan(imageSpan, startIx, endIx, 0);
            } else {
                // The fallback star is loaded through the current activity context held by the
                // application provider.
                Resources resources = AndroidApplicationProvider.getInstance().getActivityContext().getResources();
                Drawable drawable = resources.getDrawable(DrawableRes.greystar);
                drawable.setBounds( 0, 0, 16, 16 );
                CachedImageSpan imageSpan = new CachedImageSpan(drawable, 0);
                stringBuilder.setSpan(imageSpan, startIx, endIx, 0);
            }
        }
    }

    private static Bitmap tintBitmap(TextView textView, ListRow row,
                                     CellValue cell, Bitmap originalBitmap) {
        Integer backgroundColor = StyleAttributes.backgroundColorOf((StyledRecord) row, cell.getName());
        Bitmap coloredBitmap;
        // A new bitmap of the same size and config is filled with the color, and the original is
        // drawn on top at the origin; without a background color the original is returned
        // unchanged.
        if (backgroundColor != null) {
            coloredBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
            Canvas canvas = new Canvas(coloredBitmap);
            canvas.drawColor(backgroundColor);
            canvas.drawBitmap(originalBitmap, 0f, 0f, null);
        }else {
            coloredBitmap = originalBitmap;
        }
        return coloredBitmap;
    }

    /**
     * Adds foreground, background, bold, italic and underline spans for the field over the
     * end-exclusive range startIx to endIx; an empty or reversed range adds nothing.
     */
    public static void applyTextSpans(int startIx, int endIx, StyledRecord record,
                                            String fieldPropName, SpannableStringBuilder stringBuilder) {
        if(startIx<endIx) {
            // Apply other text spans
            Integer textColor = StyleAttributes.foregroundColorOf(record, fieldPropName);
            if(textColor != null) {
                stringBuilder.setSpan(new ForegroundColorSpan(textColor), startIx, endIx, 0);
            }
            Integer backgroundColor = StyleAttributes.backgroundColorOf(record, fieldPropName);
            if(backgroundColor != null) {
                stringBuilder.setSpan(new BackgroundColorSpan(backgroundColor), startIx, endIx, 0);
            }
            if(StyleAttributes.isBoldOf(record, fieldPropName)) {
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIx, endIx, 0);
            }
            if(StyleAttributes.isItalicOf(record, fieldPropName)) {
                stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), startIx, endIx, 0);
            }
            if(StyleAttributes.underlinedOf(record, fieldPropName)) {
                stringBuilder.setSpan(new UnderlineSpan(), startIx, endIx, 0);
            }
        }
    }

    /**
     * Applies the same styling as applyTextSpans to a list row, except that a background color
     * goes onto the given TextView and becomes a span only when textView is null.
     */
    public static void applyCellSpans(TextView textView, int startIx, int endIx, ListRow row,
                                      String fieldPropName, SpannableStringBuilder stringBuilder) {
        if(startIx<endIx) {
            Integer colorInt = StyleAttributes.foregroundColorOf(row, fieldPropName);
            if(colorInt != null) {
                stringBuilder.setSpan(new ForegroundColorSpan(colorInt), startIx, endIx, 0);
            }
            colorInt = StyleAttributes.backgroundColorOf((StyledRecord) row, fieldPropName);
            if(colorInt != null) {
                if(textView!=null) {
                    textView.setBackgroundColor(colorInt);
                } else {
                    stringBuilder.setSpan(new BackgroundColorSpan(colorInt), startIx, endIx, 0);
                }
            }
            if(StyleAttributes.isBoldOf(row, fieldPropName)) {
                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIx, endIx, 0);
            }
            if(StyleAttributes.isItalicOf(row, fieldPropName)) {
                stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), startIx, endIx, 0);
            }
            if(StyleAttributes.underlinedOf(row, fieldPropName)) {
                stringBuilder.setSpan(new UnderlineSpan(), startIx, endIx, 0);
            }
        }
    }

    /**
     * An override text wins for image-typed properties in primary or secondary mode. Otherwise
     * the image from the request is used. The field value itself is used only when neither of
     * those is available.
     */
    private static BinaryRef resolveImage(String fieldValue, String overrideTextField,
                                  BinaryRef actionId,
                                  PropertyDef propDef, String mode) {
        BinaryRef imageRef = null;
        // Text is turned into a ref only for URL-typed properties shown in inline media or
        // image/video mode; for any other property, only the request's ref can be returned.
        boolean isActionId = propDef!=null
                && propDef.matchesDataDictionaryKey(FieldTypes.URL_TYPE)
                && (FieldTypes.INLINE_MEDIA_TYPE.equals(mode)
                || FieldTypes.IMAGE_VIDEO_TYPE.equals(mode));
        if(isActionId
                && overrideTextField != null
                && !overrideTextField.isEmpty()) {
            imageRef = new BinaryRef(overrideTextField);
        } else {
            imageRef = actionId;
        }
        // Example: a URL property in inline media mode, with no override text and a null request
        // ref, returns a BinaryRef built from the field value; the same case with an empty field
        // value returns null.
        if(imageRef == null) {
            if(isActionId
                    && fieldValue!=null
                    && !fieldValue.isEmpty()) {
                imageRef = new BinaryRef(fieldValue);
            }
        }
        return imageRef;
    }


}
