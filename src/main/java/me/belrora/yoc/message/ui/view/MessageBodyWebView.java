package me.belrora.yoc.message.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.message.attachment.MessageUtils;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.FileUtils;

/**
 * 消息详情WebView
 */
public class MessageBodyWebView extends WebView {
    /**
     * Wrapped in ycpreprocessor comment markers so PREPROCESSOR_BLOCK_REGEX can find and remove
     * it. Sets a device-width viewport, zero margins, a 16px sans-serif body and indented
     * blockquotes at least 500px wide.
     */
    private static final String STYLE_HTML =
            "<!--ycpreprocessor--><meta name=\"viewport\" content=\"width=device-width\">" +
                    "<style>html,body{margin:0;padding:0}body{font:16px/1.5 sans-serif;color:#212121}" +
                    "blockquote{margin:0 0 0 8px;padding:0 0 0 8px;min-width:500px}</style><!--/ycpreprocessor-->";
    /**
     * Same rules as STYLE_HTML plus CSS that hides the signature and reply-quote marker classes,
     * while a reply-quote nested inside a quote element stays visible.
     */
    private static final String STYLE_SIGNATURE_HTML =
            "<!--ycpreprocessor--><meta name=\"viewport\" content=\"width=device-width\">" +
                    "<style>html,body{margin:0;padding:0}body{font:16px/1.5 sans-serif;color:#212121}" +
                    "blockquote{margin:0 0 0 8px;padding:0 0 0 8px;min-width:500px}" +
                    ".__yceW91Y2hhaQ-signature__,.__yceW91Y2hhaQ-replyquote__{display:none}" +
                    ".__yceW91Y2hhaQ-quote__ .__yceW91Y2hhaQ-replyquote__{display:block}" +
                    "</style><!--/ycpreprocessor-->";
    /**
     * Lazy match from an opening marker to the nearest closing one, with [\s\S] so newlines inside
     * the block match too; removing every block first keeps repeated prepareHtml calls from
     * stacking style copies.
     */
    private static final String PREPROCESSOR_BLOCK_REGEX = "<!--ycpreprocessor-->[\\s\\S]*?<!--\\/ycpreprocessor-->";
    /**
     * Matches a closing head tag in any case, allowing whitespace after the slash and before the
     * bracket, e.g. </ HEAD >; only the first match is used as the insertion point.
     */
    private static final Pattern HEAD_END_PATTERN = Pattern.compile("</\\s*?head\\s*?>", Pattern.CASE_INSENSITIVE);
    /**
     * Template whose %s receives the cid map as a JavaScript object literal; each img whose src
     * starts with cid: gets the map entry for the rest of the string, e.g. cid:abc takes
     * srcMap['abc'].
     */
    private static final String CID_IMAGE_SCRIPT =
            "(function replaceCidImages(){" +
                    "var srcMap=%s;" +
                    "var images=document.getElementsByTagName('img'),len=images.length,image;" +
                    "for(var i=0;i<len;i++){" +
                    "  image=images[i];" +
                    "  if(image.src.substring(0,4)==='cid:'){" +
                    "    var srcIndex=image.src.substring(4);" +
                    "    image.src=srcMap[srcIndex];" +
                    "  }" +
                    "}" +
                    "})();";

    /**
     * Position of the last ACTION_DOWN, the origin for the 10px move thresholds in the touch
     * listener.
     */
    private float touchDownX;
    private float touchDownY;

    public MessageBodyWebView(Context context) {
        this(context, null);
    }

    public MessageBodyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBodyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.color.white);

        final WebSettings settings = getSettings();
        // JavaScript stays on so the appended cid script can run, while file URLs may not reach
        // other files or origins.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Wide viewport with overview mode lays the page out at its own width and starts zoomed
        // out to fit; pinch zoom works but the on-screen buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            // 多点触模为Zoom操作，直接禁止parent滚动
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // The x test runs first, so a diagonal drag such as dx 15, dy 30
                            // counts as horizontal and keeps the gesture in the page; only a drag
                            // past 10px on y alone lets the parent scroll.
                            if (Math.abs(event.getX() - touchDownX) > 10) {
                                // Horizontal Scroll
                                getParent().requestDisallowInterceptTouchEvent(true);
                            } else if (Math.abs(event.getY() - touchDownY) > 10) {
                                // Vertical Scroll
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to WebView's own handling, so page scrolling
                // and zoom still work.
                return false;
            }
        });
    }

    /**
     * A null flag counts as unprocessed. The unprocessed path builds, shows, then saves the HTML
     * and sets the flag, so it runs once per message.
     */
    public void loadMessage(Message message) {
        if (message.getMessageHtmlBodyProcessed() != null && message.getMessageHtmlBodyProcessed()) {
            loadDataWithBaseURL(getBaseUrl(), message.readHtmlBody(), "text/html; charset=utf-8", null, null);
        } else {
            final String html = buildMessageHtml(message);
            loadDataWithBaseURL(getBaseUrl(), html, "text/html; charset=utf-8", null, null);
            message.saveHtmlBody(html);
            message.setMessageHtmlBodyProcessed(true);
            message.save();
        }
    }

    /**
     * Only the style swap of prepareHtml applies here; no script stripping, viewport removal or
     * blank-line collapsing is done.
     */
    public void loadHtml(String html) {
        final String newHtml = prepareHtml(html);
        loadDataWithBaseURL(getBaseUrl(), newHtml, "text/html; charset=utf-8", null, null);
    }

    /**
     * Does nothing when the path does not exist; otherwise the file text goes through
     * wrapFileHtml, which adds no cid script.
     */
    public void loadFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            String html = FileUtils.INSTANCE.readFromFile(file);
            loadDataWithBaseURL(getBaseUrl(), wrapFileHtml(html), "text/html; charset=utf-8", null, null);
        }
    }

    /**
     * Null passes through unchanged. Without a closing head tag old style blocks are still removed
     * but no new one is inserted.
     */
    private String prepareHtml(String html) {
        if (html != null) {
            html = html.replaceAll(PREPROCESSOR_BLOCK_REGEX, "");
            final Matcher headEndMatcher = HEAD_END_PATTERN.matcher(html);
            if (headEndMatcher.find()) {
                html = String.format("%s%s%s",
                        html.substring(0, headEndMatcher.start()),
                        STYLE_HTML,
                        html.substring(headEndMatcher.start()));
            }
        }
        return html;
    }

    private String getBaseUrl() {
        final String accountPath = FileUtils.INSTANCE.getAccountAttachmentPath(AccountService.getInstance().getAccount());
        return "file://" + accountPath + "/";
    }

    private String wrapFileHtml(String html) {
        html = MessageUtils.stripScripts(html);
        // Drops the page's own viewport meta tags so only the one in the injected style block
        // applies.
        html = html.replaceAll("(?i)<meta[^>]*viewport[^>]*>", "");
        // Collapses three or more consecutive br tags, or three or more divs holding only a br,
        // into two br tags; a run of two is kept.
        html = html.replaceAll("(?i)(<br\\s*?/?\\s*?>\\s*){3,}|" +
                "(<div\\s*?>\\s*?\\n?\\s*?<br\\s*?/?\\s*?>\\s*?\\n?\\s*?</div>\\s*\\n?){3,}", "<br><br>");

        final Matcher headEndMatcher = HEAD_END_PATTERN.matcher(html);
        // Style goes just before the closing head tag; with no head it is prepended to the whole
        // document.
        if (headEndMatcher.find()) {
            html = String.format("%s%s%s%s",
                    html.substring(0, headEndMatcher.start()),
                    STYLE_SIGNATURE_HTML,
                    html.substring(headEndMatcher.start()),
                    "");
        } else {
            html = String.format("%s%s%s",
                    STYLE_SIGNATURE_HTML,
                    html,
                    "");
        }
        return html;
    }

    private String buildMessageHtml(Message message) {
        // Scripts in the body are stripped before the cid script is built, so stripping cannot
        // remove it.
        String html = MessageUtils.stripScripts(message.readHtmlBody());
        // Attachment
        String cidImageScript = "";
        // The cid script is built only when the message has attachments; otherwise it stays empty
        // and nothing is appended.
        if (message.getAttachmentList().size() > 0) {
            cidImageScript = String.format(CID_IMAGE_SCRIPT, MessageUtils.buildCidMapJson(message));
        }
        if (cidImageScript.length() > 0) {
            cidImageScript = String.format("<script>%s</script>", cidImageScript);
        }

        // Same viewport and blank-line cleanup as wrapFileHtml.
        html = html.replaceAll("(?i)<meta[^>]*viewport[^>]*>", "");
        html = html.replaceAll("(?i)(<br\\s*?/?\\s*?>\\s*){3,}|" +
                "(<div\\s*?>\\s*?\\n?\\s*?<br\\s*?/?\\s*?>\\s*?\\n?\\s*?</div>\\s*\\n?){3,}", "<br><br>");

        final Matcher headEndMatcher = HEAD_END_PATTERN.matcher(html);
        if (headEndMatcher.find()) {
            // The script goes after the whole document, so when it runs the img elements it scans
            // have already been parsed.
            html = String.format("%s%s%s%s",
                    html.substring(0, headEndMatcher.start()),
                    STYLE_SIGNATURE_HTML,
                    html.substring(headEndMatcher.start()),
                    cidImageScript);
        } else {
            html = String.format("%s%s%s",
                    STYLE_SIGNATURE_HTML,
                    html,
                    cidImageScript);
        }
        return html;
    }
}
