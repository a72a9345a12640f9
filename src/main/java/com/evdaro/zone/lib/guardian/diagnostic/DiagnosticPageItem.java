/*
 * Shows one diagnostic as a list row and ties its test to the page lifecycle. onCreate looks up a
 * test kept in the activity's state holder under the item id plus ".task", so an existing test is
 * reattached rather than rerun; otherwise onResume creates one from the item's template, stores it
 * there and executes it. Results arrive through updateTestResult, which redraws the row while
 * resumed and otherwise marks it dirty for the next onResume. getView maps run and test status to
 * text, a status icon and an animated progress view. Nested Test classes form a separate
 * AsyncTask-based test model.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class DiagnosticPageItem extends PageItem implements DiagnosticListener {
    public static final String ITEM_TYPE = "diagnostic";
    /**
     * View tag key under which the progress view remembers which test started its animation.
     */
    private static final int PROGRESS_TAG = 2011120201;
    private static Logger log = Logger.getLogger(DiagnosticPageItem.class);

    private static int LAYOUT_ID = R.layout.diagnostic_generic;
    private static int TAG_ID = R.string.diagnostic_page_item_view_holder;

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");


    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // Every diagnostic item becomes a DiagnosticPageItem; createTask later picks the test
            // class from the item's template.
            container.addPageItem(page, item, new DiagnosticPageItem(page, item));
        }
    }

    private Handler mUIHandler = null;
    /**
     * Starts at the shared NOT_RUN result; updateTestResult replaces it only with a different
     * instance.
     */
    private TestResult mTestResult = TestResult.NOT_RUN;
    private DiagnosticTest mDiagnosticTest = null;
    private boolean mResumed = false;
    /**
     * Set when a result arrives while paused, so onResume knows to redraw the row.
     */
    private boolean mDirty = false;

    protected DiagnosticPageItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        mUIHandler = new Handler();

        // Add to view and lifecycle
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
        context.addToLifecycle(this);

        String taskKey = getItem().getId() + ".task";
        mDiagnosticTest = (DiagnosticTest)
            context.getStateHolder().get(taskKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;

        // First resume with no stored test: the value returned by execute covers anything reported
        // synchronously, because the test attaches this item only after runTest returns.
        if (mDiagnosticTest == null) {
            DisplayableActivity context = getContext();
            mDiagnosticTest = createTask(context);
            context.getStateHolder().put(getItem().getId() + ".task", mDiagnosticTest);
            updateTestResult(mDiagnosticTest.execute(context, this));
        } else {
            // Reattaches this item as owner; the test replays its cached result through
            // updateTestResult.
            mDiagnosticTest.onResume(this);
        }

        // Catches up on results that arrived while paused.
        if (mDirty) {
            mDirty = false;
            getContext().updateItemView(this);
        }
    }

    @Override
    public void onPause() {
        mResumed = false;
        if (mDiagnosticTest != null) {
            // Detaches this item, so the test only caches results until the next resume.
            mDiagnosticTest.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mDiagnosticTest != null) {
            // Lets the test release resources, such as a broadcast receiver, only if this item
            // still owns it.
            mDiagnosticTest.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void updateTestResult(TestResult result) {
        // Compares by reference, so replaying the same cached result object does not trigger a
        // redraw; null is ignored.
        if (result != null && result != mTestResult) {
            mTestResult = result;
            if (mResumed) {
                mDirty = false;
                getContext().updateItemView(this);
            } else {
                mDirty = true;
            }
        }
    }

    protected TestResult getTestResult() {
        return mTestResult;
    }

    /*
     * This is what needs to be extended based on the template type
     */

    protected DiagnosticTest createTask(DisplayableActivity context) {
        // Maps the item's template string to a test class; an unknown or null template gets a stub
        // reporting NOT_RUN with the text "Test not run", which getView shows without an icon.
        String template = getItem().getTemplate();
        DiagnosticTest diagnosticTest = null;

        if (CameraDiagnostic.TEMPLATE_TYPE.equals(template)) {
            diagnosticTest =  new CameraDiagnostic();

        } else if ("location".equals(template)) {
            diagnosticTest = new LocationDiagnostic();

        } else if (BluetoothDiagnostic.TEMPLATE_TYPE.equals(template)) {
            diagnosticTest = new BluetoothDiagnostic();

        } else if ("memory".equals(template)) {
            diagnosticTest = new MemoryDiagnostic();

        } else if ("sync".equals(template)) {
            diagnosticTest = new SyncDiagnostic();

        } else if ("display".equals(template)) {
            diagnosticTest = new ScreenDiagnostic();

        } else {
            diagnosticTest =  new DiagnosticTest() {
                @Override
                public void runTest(Context context, DiagnosticListener listener) {
                    listener.updateTestResult(new TestResult(TestStatus.NOT_RUN, RunStatus.NOT_RUN, "Test not run"));
                }
            };
        }

        return diagnosticTest;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        PageActivity context = getContext();

        ViewHolder holder;

        if (result == null) {
            // A new row gets a fresh holder, which stores itself on the row so that recycled rows
            // skip the view lookups.
            result = context.getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(result);
        } else {
            holder = (ViewHolder) result.getTag(TAG_ID);
            // A recycled row without a holder under TAG_ID gets one built.
            if (holder == null) {
                holder = new ViewHolder(result);
            }
        }

        Item item = getItem();
        holder.title.setText(item.getTitle());

        boolean showProgress = false;

        String testText = mTestResult.getDescription();
        // Descriptions may carry HTML such as line breaks and are rendered through Html.fromHtml;
        // an empty description hides the text view.
        if (Util.isNonEmptyString(testText)) {
            holder.text.setText(Html.fromHtml(testText));
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        switch (mTestResult.getRunStatus()) {
            case NOT_RUN:
                holder.statusFail.setVisibility(View.GONE);
                holder.statusCheck.setVisibility(View.GONE);
                break;

            case RUNNING:
                showProgress = true;
                holder.statusCheck.setVisibility(View.GONE);
                holder.statusFail.setVisibility(View.GONE);
                break;

            // Once the run status is neither NOT_RUN nor RUNNING, the test status decides: PASS
            // shows statusCheck, FAIL shows statusFail, anything else shows neither.
            default:
                switch (mTestResult.getTestStatus()) {
                    case PASS:
                        holder.statusFail.setVisibility(View.GONE);
                        holder.statusCheck.setVisibility(View.VISIBLE);
                        break;

                    case FAIL:
                        holder.statusCheck.setVisibility(View.GONE);
                        holder.statusFail.setVisibility(View.VISIBLE);
                        break;

                    case NOT_RUN:
                    default:
                        holder.statusCheck.setVisibility(View.GONE);
                        holder.statusFail.setVisibility(View.GONE);
                        break;
                }

                break;
        }

        // The progress view is optional in the layout; its background is cast to
        // AnimationDrawable.
        if (holder.progress != null) {
            holder.progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            final AnimationDrawable animation =
                (AnimationDrawable) holder.progress.getBackground();
            if (animation != null) {
                if (showProgress) {
                    // The tag records which test started the animation, so rebinding the same row
                    // while the same test runs does not start it again.
                    if (!animation.isRunning() && holder.progress.getTag(PROGRESS_TAG) != mDiagnosticTest) {
                        holder.progress.setTag(PROGRESS_TAG, mDiagnosticTest);
                        log.debug("#### Starting animation " + animation + " for " + mDiagnosticTest);
                        // Start and stop are posted to the UI handler, so they run after the
                        // current binding pass.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animation.start();
                            }
                        });
                    }
                } else {
                    // Stopping also clears the tag, so the next running test on this row can start
                    // the animation again.
                    if (animation.isRunning() || holder.progress.getTag(PROGRESS_TAG) != null) {
                        holder.progress.setTag(PROGRESS_TAG, null);
                        log.debug("##### Stopping animation " + animation + " for " + mDiagnosticTest);
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animation.stop();
                            }
                        });
                    }
                }
            }
        }

        return result;
    }

    /**
     * Caches the row's child views and applies the shared title and text styles once per inflated
     * row.
     */
    private static class ViewHolder {
        TextView title;
        TextView text;
        ImageView statusCheck;
        ImageView statusFail;
        ImageView progress;

        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.diagnostic_title);
            text = (TextView) row.findViewById(R.id.diagnostic_text);
            statusCheck = (ImageView) row.findViewById(R.id.status_check);
            statusFail = (ImageView) row.findViewById(R.id.status_fail);
            progress =(ImageView) row.findViewById(R.id.progress);

            sTitleStyle.apply(title);
            sTextStyle.apply(text);

            row.setTag(TAG_ID, this);
        }
    }

    /**
     * A test whose work runs in asyncExecute on an AsyncTask worker; execute first reports RUNNING
     * to any attached page item, then starts AsyncTestTask.
     */
    protected abstract static class AsyncTest extends Test {
        private AsyncTestTask mTask = null;

        protected abstract void asyncExecute();

        @Override
        public final void execute() {
            super.updateTestResult(
                new TestResult(TestStatus.NOT_RUN, RunStatus.RUNNING, null)
            );

            mTask = new AsyncTestTask(this);
            mTask.execute();
        }

        protected void updateTestResult() {
        }

        protected void updateTestResultAsync(TestResult result) {
        }
    }

    /**
     * Runs an AsyncTest's asyncExecute off the UI thread and delivers the test's final result on
     * the UI thread through onPostExecute.
     */
    private static class AsyncTestTask extends AsyncTask<Void, TestResult, TestResult> {
        private AsyncTest mTest;

        public AsyncTestTask(AsyncTest test) {
            mTest = test;
        }

        @Override
        protected TestResult doInBackground(Void... params) {
            log.debug("Running test" + mTest);
            mTest.asyncExecute();
            log.debug("Finished test " + mTest);

            // Returns whatever result the test stored during asyncExecute.
            return mTest.getTestResult();
        }

        @Override
        protected void onProgressUpdate(TestResult... result) {
            mTest.updateTestResult(result[0]);
        }

        @Override
        protected void onPostExecute(TestResult result) {
            mTest.updateTestResult(result);
        }

        /**
         * Calls onProgressUpdate directly, so the update runs on the caller's thread rather than
         * being posted as publishProgress would.
         */
        protected void updateTestResult(TestResult result) {
            onProgressUpdate(result);
        }
    }

    /**
     * Minimal test model that holds the latest result and forwards updates to a page item only
     * between onResume and onPause or onStop.
     */
    protected abstract static class Test {
        private DiagnosticPageItem mDiagnostic = null;

        public abstract void execute();

        private TestResult mResult = new TestResult(TestStatus.NOT_RUN, RunStatus.NOT_RUN, null);

        public void onResume(DiagnosticPageItem diagnostic) {
            mDiagnostic = diagnostic;
        }

        public void onPause() {
            mDiagnostic = null;
        }

        public void onStop() {
            mDiagnostic = null;
        }

        public DiagnosticPageItem getDiagnostic() {
            return mDiagnostic;

        }

        public TestResult getTestResult() {
            return mResult;
        }

        /**
         * The result is stored even with no page item attached, so getTestResult stays current
         * while paused.
         */
        protected void updateTestResult(TestResult result) {
            mResult = result;
            if (mDiagnostic != null) {
                mDiagnostic.updateTestResult(result);
            }
        }
    }

    /**
     * AsyncTask wrapper that starts from the test's current result and, on completion, stores the
     * returned result and passes it to the page item set through setDiagnostic.
     */
    protected static class Task extends AsyncTask<Void, TestResult, TestResult> {
        private Test mTest = null;
        private DiagnosticPageItem mDiagnostic = null;
        private TestResult mResult = null;

        public Task(Test test) {
            mTest = test;
            if (mTest != null) {
                mResult = mTest.getTestResult();
            }
        }

        public DiagnosticPageItem getDiagnostic() {
            return mDiagnostic;
        }

        public void setDiagnostic(DiagnosticPageItem diagnostic) {
            mDiagnostic = diagnostic;
        }

        @Override
        protected TestResult doInBackground(Void... params) {
            log.debug("Running test" + mTest);
            TestResult result = null;
            log.debug("Finishing test " + result);

            return result;
        }

        @Override
        protected void onPostExecute(TestResult result) {
            mResult = result;
            if (mDiagnostic != null) {
                mDiagnostic.updateTestResult(result);
            }
        }

        public TestResult getResult() {
            return mResult;
        }
    }
}
