/*
 * Presents an embedded material: when its impl is an EmbeddedMaterialImpl, the texts, icon and
 * banner URLs, rating and media come from it, otherwise the getters give null or zero and a
 * LoadingMedia stands in. bindView fills the template's title, description, CTA, icon and media
 * views, then registers with the impl either the whole view or only the views of the elements
 * setClickable chose, so setClickable must run before bindView to take effect. preload caches a
 * decoded icon that loadIcon prefers over the URL. wrapView styles the template, trackImpression
 * marks the material shown once its view is attached, and destroy unregisters the views.
 */
package com.gardavio.android.armada.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.gardavio.android.armada.R;
import com.gardavio.android.armada.api.IEmbeddedMaterial;
import com.gardavio.android.armada.api.IMaterialViewStyle;
import com.gardavio.android.armada.api.MaterialViewElement;
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl;
import com.gardavio.android.armada.impl.ISSPMedia;
import com.gardavio.android.armada.impl.MaterialImpl;
import com.gardavio.android.armada.sdk.ArmadaManager;
import com.gardavio.android.armada.sdk.MaterialGrinder;
import com.gardavio.android.armada.sdk.PlacementInfo;
import com.gardavio.android.armada.utility.TimeUtil;
import com.gardavio.metis.quality.model.AdRequestStateMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An embedded (native) material: it renders a platform's creative into the material template
 * (R.layout.armada_material_view), or hands out its texts, icon and banner for the host's own views.
 */
public class AdMaterial extends BaseMaterial implements IEmbeddedMaterial {
    /**
     * Null when the impl is not an EmbeddedMaterialImpl; each use below checks it, so such a
     * material has empty texts and no click registration.
     */
    private final EmbeddedMaterialImpl embeddedImpl;
    private String placementId;
    private int materialCount;
    private int displayMode;
    private String source;
    private double priority;
    private String group;
    private String extra;
    private AdRequestStateMessage requestMsg;
    private String searchId;
    private List<MaterialViewElement> clickableElements;
    /**
     * While true, bindView registers the whole view even when elements are set.
     */
    private boolean wholeViewClickable = true;
    /**
     * Drawable decoded by preload; null when not preloaded or when the read failed, and loadIcon
     * then falls back to the URL.
     */
    private Drawable icon;

    public AdMaterial(PlacementInfo placementInfo, MaterialImpl impl, long requestTime, int space) {
        super(placementInfo, impl, requestTime, space);
        // Narrowed once here so the getters need no casts.
        embeddedImpl = impl instanceof EmbeddedMaterialImpl ? (EmbeddedMaterialImpl) impl : null;
    }

    /** A loader's material, from the platform placement and material count of its config. */
    public AdMaterial(PlacementInfo placementInfo, MaterialImpl impl, String placementId, int count) {
        // The placement's own id becomes the material space, while the placementId field holds the
        // config's platform placement.
        this(placementInfo, impl, TimeUtil.INSTANCE.now(), placementInfo.getPlacementId());
        this.placementId = placementId;
        this.materialCount = count;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getMaterialCount() {
        return materialCount;
    }

    public void setMaterialCount(int materialCount) {
        this.materialCount = materialCount;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public double getPriority() {
        return priority;
    }

    public void setPriority(double priority) {
        this.priority = priority;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public AdRequestStateMessage getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(AdRequestStateMessage requestMsg) {
        this.requestMsg = requestMsg;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /** The elements that take clicks, or the whole view. */
    public void setClickable(List<MaterialViewElement> elements, boolean wholeView) {
        clickableElements = elements;
        wholeViewClickable = wholeView;
    }

    @Override
    public String getTitle() {
        return embeddedImpl != null ? embeddedImpl.getTitle() : null;
    }

    @Override
    public String getDescription() {
        return embeddedImpl != null ? embeddedImpl.getDescription() : null;
    }

    public String getBody() {
        return getDescription();
    }

    @Override
    public String getActionTitle() {
        return embeddedImpl != null ? embeddedImpl.getActionTitle() : null;
    }

    public String getCtaText() {
        return getActionTitle();
    }

    public String getIconUrl() {
        return embeddedImpl != null ? embeddedImpl.getIconUrl() : null;
    }

    public String getBannerUrl() {
        return embeddedImpl != null ? embeddedImpl.getBannerUrl() : null;
    }

    public double getRating() {
        // 0.0 stands in for the rating when there is no embedded impl.
        return embeddedImpl != null ? embeddedImpl.getRating() : 0.0;
    }

    @Override
    public boolean hasIcon() {
        // Either source counts: a preloaded drawable, or a non-empty icon URL.
        return icon != null || !TextUtils.isEmpty(getIconUrl());
    }

    @Override
    public void loadIcon(ImageView view) {
        // The preloaded drawable wins; with neither source, the view keeps its old image.
        if (icon != null) {
            view.setImageDrawable(icon);
        } else if (hasIcon()) {
            view.setImageURI(Uri.parse(getIconUrl()));
        }
    }

    public void loadBanner(ImageView view) {
        String url = getBannerUrl();
        // A null or empty URL leaves the view untouched.
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Binds the banner, not the icon.
     */
    public void bindImage(ImageView view) {
        loadBanner(view);
    }

    /** Reads the icon ahead of its first bind. */
    public void preload() {
        // Without a host context or an icon URL nothing is read, and icon keeps its current value.
        Context context = ArmadaManager.sHostContext;
        String url = getIconUrl();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The URL is opened through the ContentResolver, which resolves content, file and
        // android.resource URIs; the stream closes after decoding.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            icon = Drawable.createFromStream(in, url);
        } catch (IOException | RuntimeException e) {
            icon = null;
        }
    }

    /** The creative's id, the same for each load of the same creative. */
    public String corpseId() {
        // Depends only on title and description joined by a bar; a missing text joins as the word
        // null.
        return String.valueOf((getTitle() + "|" + getDescription()).hashCode());
    }

    @Override
    public void onShown() {
        // Goes through BaseMaterial.markShown, which counts the impression only once however often
        // this runs.
        markShown();
    }

    public ISSPMedia createMedia(Context context, int materialSpace) {
        // The impl's own media is preferred; a null from it, or no embedded impl, gives a
        // LoadingMedia tied to this material.
        ISSPMedia media = embeddedImpl != null ? embeddedImpl.getMedia(context) : null;
        return media != null ? media : new LoadingMedia(context, this);
    }

    public int getLayoutId(ImpressionContext impressionContext) {
        return R.layout.armada_material_view;
    }

    /** Fills the template's views and registers the clickable ones with the platform. */
    public void bindView(Context context, ImpressionContext impressionContext, View view) {
        // The first bind's flow name becomes the placement tag that markShown reports; later binds
        // keep it.
        if (getPlacementTag() == null) {
            setPlacementTag(impressionContext.getFlowFrom());
        }
        // setText skips views the layout lacks, so a host layout may leave out any text.
        setText(view, R.id.armada_title, getTitle());
        setText(view, R.id.armada_description, getDescription());
        setText(view, R.id.armada_cta, getCtaText());
        ImageView iconView = view.findViewById(R.id.armada_icon);
        if (iconView != null) {
            loadIcon(iconView);
        }
        ViewGroup mediaView = view.findViewById(R.id.armada_media);
        if (mediaView != null) {
            ISSPMedia media = createMedia(context, getMaterialSpace());
            // Cleared first so a rebound view holds a single media; loadMedia runs only after the
            // media view is added.
            mediaView.removeAllViews();
            mediaView.addView(media.getMediaView());
            media.loadMedia();
        }
        if (embeddedImpl != null) {
            // A null element list also falls back to registering the whole view.
            if (wholeViewClickable || clickableElements == null) {
                embeddedImpl.registerView(context, view);
            } else {
                List<View> views = new ArrayList<>();
                for (MaterialViewElement element : clickableElements) {
                    View clickable = view.findViewById(viewIdOf(element));
                    // Elements whose view the layout lacks are dropped from the clickable set.
                    if (clickable != null) {
                        views.add(clickable);
                    }
                }
                embeddedImpl.registerView(context, view, views);
            }
        }
        // Every bind ends by handing the material to MaterialGrinder's track, with or without an
        // embedded impl.
        MaterialGrinder.instance.get().track(context, this);
    }

    /** Applies the template style; the platform may wrap the view in its own frame. */
    public View wrapView(View view, BannerStyle bannerStyle) {
        IMaterialViewStyle style = bannerStyle.getStyle();
        TextView title = view.findViewById(R.id.armada_title);
        TextView description = view.findViewById(R.id.armada_description);
        ImageView iconView = view.findViewById(R.id.armada_icon);
        // Without a style the layout's own look stays; with one, the title, description, CTA, tag
        // and icon views must all exist, since they are used without null checks.
        if (style != null) {
            // Only the root background is skipped when null; the other style backgrounds are
            // applied even when null.
            if (style.getBackground() != null) {
                view.setBackground(style.getBackground());
            }
            TextView cta = view.findViewById(R.id.armada_cta);
            TextView tag = view.findViewById(R.id.armada_tag);
            title.setTextColor(style.getTitleTextColor());
            title.setBackground(style.getTitleBackground());
            description.setTextColor(style.getDescriptionTextColor());
            cta.setTextColor(style.getCTATextColor());
            cta.setBackground(style.getCTABackground());
            cta.setElevation(style.getCTAElevation());
            tag.setTextColor(style.getTagTextColor());
            tag.setBackground(style.getTagBackground());
            iconView.setBackground(style.getIconBackground());
        }
        // Without an embedded impl the styled view itself is returned.
        return embeddedImpl != null
                ? embeddedImpl.wrapMaterialView(view, iconView, title, description, null, null) : view;
    }

    /** The material counts as shown once its view is on screen. */
    public void trackImpression(Context context, View view, BannerStyle bannerStyle) {
        // Already on screen: counted now, without waiting for an attach.
        if (view.isAttachedToWindow()) {
            onShown();
            return;
        }
        // Otherwise the first attach counts it; the listener removes itself so later attaches add
        // nothing.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    public void destroy() {
        // Views are unregistered from the platform before BaseMaterial.destroy stops impression
        // observing and destroys the impl.
        if (embeddedImpl != null) {
            embeddedImpl.unRegisterView();
        }
        super.destroy();
    }

    /**
     * Skips an id the layout lacks; a null text leaves the view empty.
     */
    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Maps each element to its template view; any element not listed, IC included, maps to the
     * icon.
     */
    private static int viewIdOf(MaterialViewElement element) {
        switch (element) {
            case CTA:
                return R.id.armada_cta;
            case MV:
                return R.id.armada_media;
            case TT:
                return R.id.armada_title;
            case DCRT:
                return R.id.armada_description;
            default:
                return R.id.armada_icon;
        }
    }
}
