/*
 * Builds the collapsed and expanded RemoteViews for image-based notifications from a mutable set
 * of drawable ids, texts, sizes and colours. A caller creates it with a Context, which fixes the
 * default CTA drawable, both layouts and the sub-heading colour. It then calls setters, then one
 * of two builder pairs: the no-argument pair fills four image slots and the CTA label, shrinking
 * the label on narrow screens, while the String-argument pair fills two image slots plus heading
 * and sub-heading texts, substituting %TEXT% and tinting the word after the first apostrophe.
 * Combined setters such as setBackground fill the plain, small and large fields together, so call
 * them before the size-specific setters that override them.
 */
package in.mellavo;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import in.mellavo.crosswordjam2.R;

class GenericImageNotificationParams {

    /**
     * Layout ids start at the generic layouts; the CTA-label branches in the no-argument builders
     * run only while these still equal those defaults.
     */
    int smallViewResource;
    int bigViewResource;
    /**
     * Top padding in pixels given to the text image in the default expanded layout.
     */
    int bigViewPaddingTop = 0;
    int smallTextImage;
    int largeTextImage;
    int expandableImage;
    int iconResource;
    int iconResourceSmall;
    int iconResourceLarge;
    int ctaIcon;
    int ctaIconSmall;
    int ctaIconLarge;
    int background;
    int backgroundLarge;
    int backgroundSmall;
    /**
     * Sizes in sp, applied with unit 2 (TypedValue.COMPLEX_UNIT_SP), used only by the
     * String-argument expanded builder.
     */
    int defaultSubHeadingSize = 21;
    int defaultHeadingSize = 25;
    /**
     * defaultSubHeadingColor is set to white by the constructor; defaultSmallHeadingColor has no
     * default and stays 0 until its setter is called.
     */
    int defaultSubHeadingColor;
    int defaultSmallHeadingColor;

    String CTAText;
    String headingText;
    String smallHeadingText;
    String subHeadingText;
    String smallSubHeadingText;
    /**
     * Word substituted for %TEXT% in the heading texts and then highlighted after the first
     * apostrophe.
     */
    String textReplacementWord;

    Context context;


    public GenericImageNotificationParams(Context context){

        this.context = context;
        this.ctaIcon = R.drawable.notif_cta;
        this.ctaIconSmall = R.drawable.notif_cta;
        this.ctaIconLarge = R.drawable.notif_cta;
        bigViewResource = R.layout.generic_notif_large;
        smallViewResource = R.layout.generic_notif_small;
        defaultSubHeadingColor = context.getResources().getColor(R.color.white);
    }

    /**
     * Fills the four image slots with their large variants. The CTA text, its size and the
     * text-image padding are set only for the default large layout; a custom layout gets the
     * images only.
     */
    public RemoteViews generateBigView(){

        RemoteViews bigView =  new RemoteViews(context.getPackageName(), bigViewResource);
        bigView.setImageViewResource(R.id.hint_1, backgroundLarge);
        bigView.setImageViewResource(R.id.hint_2,iconResourceLarge);
        bigView.setImageViewResource(R.id.hint_3,largeTextImage);
        bigView.setImageViewResource(R.id.lets_play,ctaIconLarge);

        if(bigViewResource == R.layout.generic_notif_large){
            bigView.setTextViewText(R.id.lets_play_text,CTAText);
            // Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp, below
            // 600, so an 11-character label is set to 12 sp, while a 10-character label keeps the
            // layout's size. CTAText must be non-null here because its length is read.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float widthPixels = (float)(displayMetrics).widthPixels;
            float densityDPI = displayMetrics.density;
            float sizeOfWidth = widthPixels / densityDPI;
            if(CTAText.length() > 10 && sizeOfWidth < 600) {
                bigView.setTextViewTextSize(R.id.lets_play_text, 2, 12);
            }
            bigView.setViewPadding(R.id.hint_3, 0, bigViewPaddingTop, 0, 0);
        }

        return bigView;
    }

    public RemoteViews generateSmallView(){
        // Same image filling as the expanded view, using the small variants.
        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallViewResource);

        smallView.setImageViewResource(R.id.hint_small_1,backgroundSmall);
        smallView.setImageViewResource(R.id.hint_small_2,iconResourceSmall);
        smallView.setImageViewResource(R.id.hint_small_3,smallTextImage);
        smallView.setImageViewResource(R.id.lets_play,ctaIconSmall);

        if(smallViewResource == R.layout.generic_notif_small){
            smallView.setTextViewText(R.id.lets_play_text,CTAText);
            // Two width bands apply to labels of 11 or more characters: under 600 dp gives 10 sp,
            // 600 to 799 dp gives 18 sp, and 800 dp or more keeps the layout size. For example,
            // 1600 px at density 2.0 is 800 dp, so nothing changes. CTAText must be non-null.
            DisplayMetrics displayXMetrics = context.getResources().getDisplayMetrics();
            float densityDPIXSmall = displayXMetrics.density;
            float widthPixelsSmall = (float)(displayXMetrics).widthPixels;
            float widthValSmall = widthPixelsSmall / densityDPIXSmall;
            if(CTAText.length()>= 11 && widthValSmall < 600) {
                smallView.setTextViewTextSize(R.id.lets_play_text, 2, 10);
            }else if(CTAText.length()>= 11 && widthValSmall < 800){
                smallView.setTextViewTextSize(R.id.lets_play_text, 2, 18);
            }
        }

        return smallView;
    }

    public int getExpandableImage() {
        return expandableImage;
    }

    /**
     * Sets the plain, small and large backgrounds together; a later setBackgroundLarge or
     * setBackgroundSmall overrides just that one.
     */
    public void setBackground(int background) {
        this.background = background;
        this.backgroundSmall = background;
        this.backgroundLarge = background;
    }

    public void setBackgroundLarge(int backgroundLarge) {
        this.backgroundLarge = backgroundLarge;
    }

    public void setBackgroundSmall(int backgroundSmall) {
        this.backgroundSmall = backgroundSmall;
    }

    public void setBigViewPaddingTop(int bigViewPaddingTop) {
        this.bigViewPaddingTop = bigViewPaddingTop;
    }

    public void setBigViewResource(int bigViewResource) {
        this.bigViewResource = bigViewResource;
    }

    /**
     * Sets all three CTA drawables at once; the size-specific setters called afterwards override
     * one of them.
     */
    public void setCTAIcon(int ctaIcon) {
        this.ctaIcon = ctaIcon;
        this.ctaIconSmall = ctaIcon;
        this.ctaIconLarge = ctaIcon;
    }

    public void setCTAIconLarge(int ctaIconLarge) {
        this.ctaIconLarge = ctaIconLarge;
    }

    public void setCTAIconSmall(int ctaIconSmall) {
        this.ctaIconSmall = ctaIconSmall;
    }

    public void setCTAText(String CTAText) {
        this.CTAText = CTAText;
    }

    public void setDefaultHeadingSize(int defaultHeadingSize){
        this.defaultHeadingSize = defaultHeadingSize;
    }

    public void setDefaultSmallHeadingColor(int defaultSmallHeadingColor){ this.defaultSmallHeadingColor = defaultSmallHeadingColor;}

    public void setDefaultSubHeadingColor(int defaultSubHeadingColor){
        this.defaultSubHeadingColor = defaultSubHeadingColor;
    }

    public void setDefaultSubHeadingSize(int defaultSubHeadingSize){
        this.defaultSubHeadingSize = defaultSubHeadingSize;
    }

    public void setExpandableImage(int expandableImage) {
        this.expandableImage = expandableImage;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    /**
     * Sets all three icon ids; call before setIconResourceSmall or setIconResourceLarge so their
     * values survive.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
        this.iconResourceSmall = iconResource;
        this.iconResourceLarge = iconResource;
    }

    public void setIconResourceLarge(int iconResourceLarge) {
        this.iconResourceLarge = iconResourceLarge;
    }

    public void setIconResourceSmall(int iconResourceSmall) {
        this.iconResourceSmall = iconResourceSmall;
    }

    public void setLargeTextImage(int largeTextImage) {
        this.largeTextImage = largeTextImage;
    }

    public void setSmallHeadingText(String smallHeadingText) {
        this.smallHeadingText = smallHeadingText;
    }

    public void setSmallSubHeadingText(String smallSubHeadingText) {
        this.smallSubHeadingText = smallSubHeadingText;
    }

    public void setSmallTextImage(int smallTextImage) {
        this.smallTextImage = smallTextImage;
    }

    public void setSmallViewResource(int smallViewResource) {
        this.smallViewResource = smallViewResource;
    }

    public void setSubHeadingText(String subHeadingText) {
        this.subHeadingText = subHeadingText;
    }

    public void setTextReplacementWord(String textReplacementWord) {
        this.textReplacementWord = textReplacementWord;
    }


    /**
     * Uses the word_hint image slots and the text_heading and text_sub_heading views, so
     * bigViewResource must name a layout that contains them.
     */
    public RemoteViews generateBigView(String word){
        RemoteViews bigView =  new RemoteViews(context.getPackageName(), bigViewResource);

        bigView.setImageViewResource(R.id.word_hint_1, backgroundLarge);
        bigView.setImageViewResource(R.id.word_hint_2,iconResourceLarge);

        // The heading size is always applied. If the text contains %TEXT%, it is drawn white with
        // the placeholder replaced; otherwise it is drawn yellow as written. textReplacementWord
        // must be non-null when the placeholder is present, since String.replace rejects null.
        if(this.headingText != null){
            bigView.setTextViewTextSize(R.id.text_heading, 2, defaultHeadingSize);
            if(this.headingText.indexOf("%TEXT%") >= 0) {
                bigView.setTextColor(R.id.text_heading, context.getResources().getColor(R.color.white));
                // The substituted text is written back into the field, so a later call finds no
                // placeholder and takes the yellow branch.
                this.headingText = this.headingText.replace("%TEXT%",this.textReplacementWord);
            }else{
                bigView.setTextColor(R.id.text_heading, context.getResources().getColor(R.color.yellow_answer));
            }
            SpannableString ss = new SpannableString(this.headingText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_answer));
            // The highlight assumes the replacement word starts right after the first apostrophe.
            // For "Solve 'CAT' today" with the word CAT, the apostrophe is at 6, so the span is
            // [7,10). An end past the text length is held at the text's end.
            if(this.headingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                ss.setSpan(fcs, this.headingText.indexOf("'") + 1, Math.min(this.headingText.length(), this.headingText.indexOf("'") + this.textReplacementWord.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            bigView.setTextViewText(R.id.text_heading,ss);
        }

        // The sub-heading uses defaultSubHeadingColor and size. The placeholder stays literal when
        // no replacement word is set. The substituted text is again written back to the field.
        if(this.subHeadingText != null ){
            bigView.setTextColor(R.id.text_sub_heading, this.defaultSubHeadingColor);
            bigView.setTextViewTextSize(R.id.text_sub_heading, 2, defaultSubHeadingSize);

            if(this.textReplacementWord != null) {
                this.subHeadingText = this.subHeadingText.replace("%TEXT%",this.textReplacementWord);
            }
            SpannableString ss = new SpannableString(this.subHeadingText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_answer));
            // Same highlight rule as the heading: the span starts after the first apostrophe and
            // covers the replacement word's length, capped at the text's end.
            if(this.subHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                ss.setSpan(fcs, this.subHeadingText.indexOf("'") + 1, Math.min(this.subHeadingText.length(), this.subHeadingText.indexOf("'") + this.textReplacementWord.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            bigView.setTextViewText(R.id.text_sub_heading, ss);
        }

        // The CTA image is set last; this builder sets no CTA text.
        bigView.setImageViewResource(R.id.lets_play,ctaIconLarge);


        return bigView;
    }

    /**
     * Small counterpart of the String-argument builder. It sets no text sizes, so the layout's
     * sizes apply. The heading is coloured with defaultSmallHeadingColor and the sub-heading is
     * always white. Substituted texts are written back to their fields as in the expanded builder.
     */
    public RemoteViews generateSmallView(String word){
        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallViewResource);

        smallView.setImageViewResource(R.id.word_hint_1,backgroundSmall);
        smallView.setImageViewResource(R.id.word_hint_2,iconResourceSmall);

        if(this.smallHeadingText != null){
            smallView.setTextColor(R.id.text_heading,this.defaultSmallHeadingColor);
            if(this.textReplacementWord != null) {
                this.smallHeadingText = this.smallHeadingText.replace("%TEXT%", this.textReplacementWord);
            }
            SpannableString ss = new SpannableString(this.smallHeadingText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_answer));
            // The highlight starts just after the first apostrophe and spans the replacement
            // word's length, capped at the text's end.
            if(this.smallHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                ss.setSpan(fcs, this.smallHeadingText.indexOf("'") + 1, Math.min(this.smallHeadingText.length(), this.smallHeadingText.indexOf("'") + this.textReplacementWord.length() + 1),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            smallView.setTextViewText(R.id.text_heading,ss);
        }

        if(this.smallSubHeadingText != null){
            smallView.setTextColor(R.id.text_sub_heading, context.getResources().getColor(R.color.white));
            if(this.textReplacementWord != null) {
                this.smallSubHeadingText = this.smallSubHeadingText.replace("%TEXT%", this.textReplacementWord);
            }
            SpannableString ss = new SpannableString(this.smallSubHeadingText);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_answer));
            if(this.smallSubHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                ss.setSpan(fcs, this.smallSubHeadingText.indexOf("'") + 1, Math.min(this.smallSubHeadingText.length(), this.smallSubHeadingText.indexOf("'") + this.textReplacementWord.length() + 1),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            smallView.setTextViewText(R.id.text_sub_heading,ss);
        }

        smallView.setImageViewResource(R.id.lets_play,ctaIconSmall);
        return smallView;
    }

}
