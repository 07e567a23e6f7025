/*
 * Displays a list of comments, binding each row's username, time, text, quoted reply, avatar and
 * like count, and reports reply, text and like taps to listeners set by the caller. ItemAdapter
 * calls createViewHolder and bindViewHolder, which cast to Comment and hand off to
 * createCommentHolder and bindComment; bindComment then runs the reply, avatar and action binders.
 * The like and normal colours are static, so all instances share them, and they are read from
 * resources once, on the first holder creation. The context used for the like toast is captured
 * when a holder is created.
 */
package com.belvalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.comment.Comment;
import com.belvalin.config.AppConfig;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.LocalizedTimeFormatter;
import com.belvalin.ui.holder.card.NewsCardHolder;
import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.utils.FontSizeHelper;
import com.belvalin.utils.SpannableHelper;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.widgets.text.TouchConsumeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends ItemAdapter
{
    /**
     * Shared by every instance; -1 marks them as not yet loaded, and initColors fills both.
     */
    private static int normalColor = -1;
    private static int likedColor = -1;
    private static int textColor = Color.parseColor("#222222");
    private static int highlightColor = Color.parseColor("#ED728D");
    private static int highlightBackground = Color.parseColor("#FFEEF5");
    private static int defaultBackground = 0x00000000;
    
    private Context context;
    private ClickListener likeListener;
    private CommentActionListener listener;
    private int layoutRes = R.layout.bb;
    /**
     * Username to highlight, compared case-insensitively with the trimmed name; an empty value
     * means no row is highlighted.
     */
    private String highlightId = "";
    private boolean clearOnDetach = true;
    
    /**
     * Callbacks for a tap on a row's footer, which asks to reply and passes the comment's user
     * name as the second argument, and for a tap on the comment text or the quoted reply text.
     */
    public interface CommentActionListener
    {
        public void commentReply(Comment comment, String highlightId);
        
        public void clickCommentText(View view, Comment comment);
    }
    
    public CommentAdapter()
    {
    }
    
    /**
     * Uses a caller-chosen row layout and tells each summary view not to clear its status on
     * detach; the default constructor keeps layout bb and true.
     */
    public CommentAdapter(int layoutRes)
    {
        this.layoutRes = layoutRes;
        this.clearOnDetach = false;
    }
    
    private String stripMentionPrefix(String s)
    {
        // remove the @user: prefix
        return s.startsWith("@") ? s.contains(":") ? s.substring(s.indexOf(":") + 1, s.length()) : s : s;
    }
    
    /**
     * Loads both colours only while likedColor still holds -1, so later calls do nothing whatever
     * context they pass; the caller gives it the application context.
     */
    private static void initColors(Context context)
    {
        if (likedColor == -1)
        {
            normalColor = context.getResources().getColor(R.color.c4);
            likedColor = context.getResources().getColor(R.color.c3);
        }
    }
    
    /**
     * Shows the divider area with the quoted reply when replyContent is non-empty and hides it
     * otherwise, so a recycled row never keeps an old reply. replyUser must be non-null whenever
     * replyContent is set.
     */
    private void bindReply(final NewsCardHolder holder, final Comment reply)
    {
        if (!TextUtils.isEmpty(reply.replyContent))
        {
            holder.divider.setVisibility(View.VISIBLE);
            // tagView is looked up again on every bind and stored on the holder so that the click
            // handler below can pass it on.
            holder.tagView = (TextView)holder.divider.findViewById(R.id.iw);
            
            String originalTxt = "";
            if (TextUtils.isEmpty(reply.replyUser.name))
            {
                originalTxt = reply.replyContent;
            }
            else
            {
                // For example, user "ann" and reply "ok" give "@ann : ok"; with no name, the bare
                // reply text is shown.
                originalTxt = "@" + reply.replyUser.name + " : " + reply.replyContent;
            }
            
            holder.tagView.setText(originalTxt);
            holder.tagView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // click the reply
                    if (listener != null)
                    {
                        // The listener receives a fresh Comment that carries only the reply text,
                        // not the comment being bound.
                        Comment comment = new Comment();
                        comment.content = reply.replyContent;
                        listener.clickCommentText(holder.tagView, comment);
                    }
                }
            });
            
            FontSizeHelper.getInstance().applyTextSize(holder.tagView);
        }
        else
        {
            holder.divider.setVisibility(View.GONE);
        }
    }
    
    /**
     * Picks the avatar in this order: the user's portrait URL, then the configured anonymous image
     * if this comment belongs to the signed-in user, then the bundled kd drawable.
     */
    private void bindAvatar(final NewsCardHolder holder, final Comment comment)
    {
        String userImg = "";
        if (comment.user != null)
        {
            userImg = comment.user.portraitUrl;
        }
        
        if (!TextUtils.isEmpty(userImg))
        {
            // load thumbnail
            ImageLoader.getInstance().displayImage(userImg, holder.thumbnail, ImageOptions.getPlaceholderOptions());
        }
        else
        {
            String anonymousImg = AppConfig.getInstance().getAnonymousUserImg();
            // comment.user is checked first, so a comment without a user falls through to the
            // default image.
            if (comment.user != null && !TextUtils.isEmpty(anonymousImg) && comment.user.id.equals(AppConfig.getInstance().getUser().id))
            {
                ImageLoader.getInstance().displayImage(anonymousImg, holder.thumbnail);
            }
            else
            {
                holder.thumbnail.setImageResource(R.drawable.kd);
            }
        }
    }
    
    /**
     * Binds the like count view and its tap. Liking only goes one way: a tap on a comment that is
     * already liked shows a toast and changes nothing.
     */
    private void bindActions(final NewsCardHolder holder, final Comment comment)
    {
        holder.commentCountView.setSelected(comment.liked);
        holder.commentCountView.setText(String.valueOf(comment.likeCount));
        holder.commentCountView.setTextColor(comment.liked ? likedColor : normalColor);
        
        holder.commentCountView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (comment.liked)
                {
                    ToastUtils.showShortToast(context, R.string.bi);
                    return;
                }
                
                // like changed to true
                comment.liked = !comment.liked;
                // Only the selected state and colour change here. The count text stays as it was
                // bound until the row is bound again, and likeListener hears of the comment
                // afterwards.
                v.setSelected(comment.liked);
                holder.commentCountView.setTextColor(comment.liked ? likedColor : normalColor);
                
                if (likeListener != null)
                {
                    likeListener.onClick(comment);
                }
            }
        });
        
        holder.footerLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // reply to this comment
                if (listener != null)
                {
                    listener.commentReply(comment, comment.getUserName());
                }
            }
        });
    }
    
    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, Object item)
    {
        return createCommentHolder(parent, (Comment)item);
    }
    
    /**
     * Stores the parent's context for the like toast, then loads the shared colours before
     * inflating layoutRes into a new holder.
     */
    protected NewsCardHolder createCommentHolder(ViewGroup parent, Comment item)
    {
        context = parent.getContext();
        initColors(context.getApplicationContext());
        
        return new NewsCardHolder(inflateItemView(layoutRes, parent));
    }
    
    public void setListener(CommentActionListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position, Object item)
    {
        bindComment((NewsCardHolder)holder, position, (Comment)item);
    }
    
    /**
     * getUserName() must be non-null, because both the highlight check and the span use it. The
     * username is bound first, then time, text, reply, avatar and actions.
     */
    protected void bindComment(final NewsCardHolder holder, int position, final Comment comment)
    {
        // Example: highlightId "Ann" and user name " ann " match after trimming and case folding,
        // so the name gets the highlight colours.
        boolean highlight = !TextUtils.isEmpty(this.highlightId) && this.highlightId.equalsIgnoreCase(comment.getUserName().trim());
        // A matching name gets highlightColor on highlightBackground; any other name gets
        // textColor on defaultBackground.
        int fgColor = highlight ? highlightColor : textColor;
        int bgColor = highlight ? highlightBackground : defaultBackground;
        
        SpannableString s = SpannableHelper.getInstance().highlightSpan(comment.getUserName(), 0, comment.getUserName().length(), fgColor, bgColor);
        // username
        holder.sourceView.setText(s);
        
        // publish time
        holder.timeView.setText(LocalizedTimeFormatter.getInstance().localize(comment.time));
        
        // Set on every bind because rows are reused, so each summary view follows this adapter's
        // detach setting.
        holder.summaryView.setClearStatusWhenDetach(clearOnDetach);
        // summary text
        holder.summaryView.setText(stripMentionPrefix(comment.content));
        holder.summaryView.setMovementMethod(TouchConsumeTextView.LinkTouchMovement.getInstance());
        holder.summaryView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // click this comment
                    listener.clickCommentText(holder.summaryView, comment);
                }
            }
        });
        
        bindReply(holder, comment);
        FontSizeHelper.getInstance().applyTextSize(holder.summaryView);
        bindAvatar(holder, comment);
        bindActions(holder, comment);
        
        if (holder.moreView != null)
        {
            // Only the first row shows moreView and every other row hides it, so a recycled view
            // never carries it over to another position.
            holder.moreView.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Swaps in the given comment at the index of the first item equal to it by Comment.equals. The
     * list is refreshed in every case, even when comment is null or not found.
     */
    public void updateComment(final Comment comment)
    {
        if (comment != null && getCount() > 0)
        {
            List items = getItems();
            int pos = -1;
            if ((pos = items.indexOf(comment)) != -1)
            {
                items.set(pos, comment);
            }
        }
        
        notifyDataSetChanged();
    }
    
    public void setLikeListener(ClickListener listener)
    {
        this.likeListener = listener;
    }
    
    /**
     * Drops both listener references, so later taps reach no listener; likes still flip locally.
     */
    public void clearListeners()
    {
        likeListener = null;
        listener = null;
    }
}
