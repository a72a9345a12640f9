/*
 * Base activity that shows one page of the content tree, taking the page ID from its launch
 * intent. Each time refreshContentImpl sees new content, or is forced, it clears its items and
 * looks the page up again. The registered item factories then turn each of the page's items into
 * page items, which are initialized and redrawn. A page ID that the current content lacks brings
 * up a non-cancelable dialog whose dismissal navigates up. Subclasses supply updateItemView.
 */
package com.evdaro.zone.lib.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import org.apache.log4j.Logger;

/**
 * Activity for displaying a "Page," which is a node in the {@link Content} tree
 */

public abstract class PageActivity extends DisplayableActivity {

    private Logger log = Logger.getLogger(PageActivity.class);

    private String mPageId = null;
    private String mExtra = null;
    /**
     * This is the last content the page was built from, compared by reference, so a rebuild
     * happens only when CoreZone hands back a different object.
     */
    private Content mContent = null;
    private Page mPage = null;

    /** Return the ID of the current Page */
    protected String getPageId() { return mPageId; }

    /** Return the current Page */
    protected Page getPage() { return mPage; }

    /** Return the current Content */
    protected Content getContent() { return mContent; }

    /** Create the Page, do not call directly */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the ID is kept here, and the Page object itself is fetched from content on every
        // refresh.
        mPageId = getIntent().getStringExtra("com.evdaro.extra.CONTENT_PAGE");
        mExtra = getIntent().getStringExtra("com.evdaro.extra.PAGE_EXTRA");
    }

    /** Sets up the Page */
    protected void setPage(Page page) {
        // The stored ID is what the next refresh looks up, so a page set here is replaced by the
        // content's own page with that ID once content changes or a refresh is forced.
        mPage = page;
        mPageId = mPage.getId();
    }

    /** Called when content or the user interface needs to be refreshed, do not call directly */
    @Override
    public void refreshContentImpl(boolean force, Bundle instanceBundle) {
        Content content = CoreZone.getContent(this);
        if(content != mContent || force) {
            mContent = content;

            // Items and views are cleared before anything else, so a rebuild never stacks new
            // items on old ones, and null content leaves an empty view.
            clearItems();
            clearView();

            if (mContent != null) {
                ContentDB db = null;

                try {
                    mPage = mContent.getPage(mPageId);
                    if (mPage == null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(getString(R.string.oops));
                        // Not cancelable, so the OK button is the way out, and the dismiss
                        // listener below then leaves the page.
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(R.drawable.ic_dialog_icon);
                        StringBuilder sb = new StringBuilder();

                        if (content != null) {
                            sb.append(getString(R.string.content_updated)).append(" ");
                        }

                        sb.append(getString(R.string.page_not_defined));
                        alertDialog.setMessage(sb.toString());
                        alertDialog.setButton(getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // just close the dialog
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // navigate up from this page
                                LaunchZone.handleUpArrow(PageActivity.this);
                            }
                        });

                        alertDialog.show();

                        // Returning here skips item creation, initializeItems and refreshView,
                        // though the finally block still runs.
                        return;
                    }

                    PageItemContainer pageItemContainer = new PageItemContainer() {
                        @Override
                        public void addPageItem(Page page, Item item, PageItem pageItem) {
                            if (pageItem != null) {
                                addItem(pageItem);
                            }
                            else
                            {
                                // A factory that yields null is logged and skipped rather than
                                // added.
                                log.error("Null page item for '" + item.toString() + "'");
                            }
                        }
                    };

                    Intent intent = getIntent();
                    // Items are created in the page's order, and an item type with no registered
                    // factory produces no page item, as PageItemFactory.create just returns for
                    // it.
                    for(Item item : mPage.getItems()) {
                        PageItemFactory.create(mPage, item, pageItemContainer, intent);
                    }

                } finally {
                    if(db != null) db.close();
                }
                // initializeItems runs only once every page item has been added, and it receives
                // the saved instance state.
                initializeItems(instanceBundle);
            }
            refreshView();
        }
    }
    
    /** Update a {@link DisplayableItem} */
    public abstract void updateItemView(DisplayableItem item);
}
