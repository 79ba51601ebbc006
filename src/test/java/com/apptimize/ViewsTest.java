/*
 * Tests visual changes: ViewTreeWalker applying rules to an activity's views and restoring them,
 * hooked setter calls made through ObjectCallHelper and heard by MethodHooks, DensityConverter
 * rounding, the view tree JSON built for the editor, and rules from a fetched configuration
 * reaching each screen that starts. setUp runs the SDK's setup, builds a ComponentFactory on the
 * engine's experiment service, and starts a plain activity whose root holds one label. Rule and
 * configuration text is built from single-quoted JSON fragments, and the main looper is drained
 * after each change because view updates are posted there.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Visual changes: rules applied to an activity's views, restored, kept under hooked calls; the view tree. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /** A view group that records each time it is described for the editor. */
    static class Probe extends LinearLayout {
        /**
         * Shared by every Probe and cleared before use, so it holds the order in which toJson
         * visited the views.
         */
        static final List<View> described = new ArrayList<>();

        Probe(Activity activity) {
            super(activity);
        }

        /**
         * toJson calls isClickable once per view, so overriding it marks each visit.
         */
        @Override
        public boolean isClickable() {
            described.add(this);
            return super.isClickable();
        }
    }

    private Activity activity;
    private LinearLayout root;
    private TextView label;
    private ComponentFactory factory;

    @Before
    public void setUp() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl("http://127.0.0.1:9/");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "views-key", options);
        factory = new ComponentFactory(new PropertyReader(), new EventScheduler(),
                Apptimize.getEngine().getExperimentService());
        // The content is set before start, so the label already exists when the started activity
        // is seen by setup's tracking.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        root = new LinearLayout(activity);
        label = new TextView(activity);
        label.setText("original");
        root.addView(label);
        activity.setContentView(root);
        controller.start();
        idle();
    }

    /** A screen of an app: a label in a linear layout. */
    public static class Screen extends Activity {
        TextView label;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout content = new LinearLayout(this);
            label = new TextView(this);
            label.setText("original");
            content.addView(label);
            setContentView(content);
        }
    }

    /**
     * Two distinct classes let a rule's first path step tell the screens apart.
     */
    public static class First extends Screen {
    }

    public static class Second extends Screen {
    }

    private static void idle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The activity's walker as setup's ForegroundDetector makes it. */
    private ViewTreeWalker walker() {
        return new ViewTreeWalker(activity, factory);
    }

    /** A rule as Variant/ConfigBundle read it: the label in the screen's root gets the text given. */
    private static String rule(Class<?> screen, String text) {
        // The path steps are the screen class, an empty step, the LinearLayout root, and the
        // TextView at position 0. The actions array and the rule object are left open, so the
        // caller can add more actions and must close both with ]}.
        return "{'path':[{'class':'" + screen.getName() + "'},{},{'class':'android.widget.LinearLayout'},"
                + "{'class':'android.widget.TextView','position':0}],'actions':[{'event':7,'path':'text','value':'" + text + "'}";
    }

    /** The label in the activity's root gets new text and padding. */
    private static List<Rule> rules() throws Exception {
        // Adds a paddingBottom action of 21, closes the actions and rule, wraps the rule in an
        // array, and turns single quotes into double quotes for JSONArray.
        return Rule.fromJsonArray(new JSONArray(("[" + rule(Activity.class, "variant")
                + ",{'event':7,'path':'paddingBottom','value':21}]}]").replace('\'', '"')));
    }

    @Test
    public void densityScalesFractionsBeforeRounding() {
        DensityConverter converter = new DensityConverter(3f);
        // 0.5 times 3 is 1.5, which rounds up to 2; 1.5 divided by 3 is 0.5, which rounds up to 1.
        assertEquals(2, converter.convert(0.5));
        assertEquals(1, converter.revert(1.5));
    }

    @Test
    public void rulesChangeTheViewAndItsOriginalComesBack() throws Exception {
        ViewTreeWalker walker = walker();
        walker.update(rules());
        // The changes are posted to the main looper and only show after it is drained.
        idle();
        assertEquals("variant", label.getText().toString());
        assertEquals(21, label.getPaddingBottom());

        // An empty rule list undoes the earlier rules, so the text goes back to what it was
        // before.
        walker.update(Collections.<Rule>emptyList());
        idle();
        assertEquals("original", label.getText().toString());
        // padding's getter name is hidden (""), so no original was read to put back
        assertEquals(21, label.getPaddingBottom());
    }

    @Test
    public void hookedSetterCallRunsAndTheVariantStays() throws Exception {
        ViewTreeWalker walker = walker();
        walker.update(rules());
        idle();
        // Maps id 701 to TextView.setText(CharSequence), so ObjectCallHelper.call with 701 reaches
        // that method.
        SignatureRegistry.register(701L, TextView.class.getMethod("setText", CharSequence.class));
        final List<Object[]> heard = new ArrayList<>();
        // The listener records the receiver and the first argument of each hooked call.
        MethodHooks.addListenerIfAbsent(TextView.class.getMethod("setText", CharSequence.class), new MethodListener() {
            @Override
            public void onMethodCalled(java.lang.reflect.Method method, Object receiver, Object[] args) {
                heard.add(new Object[] {receiver, args[0]});
            }
        });

        // One argument is passed and the unused slots are null.
        ObjectCallHelper.call(label, 701L, "from app", null, null, null, null, null, null, null);
        // The app's call takes effect at once and is heard exactly once, with the label and its
        // text.
        assertEquals("from app", label.getText().toString());
        assertEquals(1, heard.size());
        assertEquals(label, heard.get(0)[0]);
        assertEquals("from app", heard.get(0)[1]);
        // After the looper drains, the rule's variant text is put back over the app's value.
        idle();
        assertEquals("variant", label.getText().toString());

        // the app's value is now the one that comes back
        walker.update(Collections.<Rule>emptyList());
        idle();
        assertEquals("from app", label.getText().toString());
    }

    @Test
    public void startedActivityViewsAreTrackedBySetup() throws Exception {
        SignatureRegistry.register(702L, TextView.class.getMethod("setText", CharSequence.class));
        final Throwable[] thrown = new Throwable[1];
        // The call runs on a new thread, and any throwable is kept in the array because the lambda
        // cannot assign a local.
        Thread app = new Thread(() -> {
            try {
                ObjectCallHelper.call(label, 702L, "off main", null, null, null, null, null, null, null);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        app.start();
        // join waits at most five seconds, so a hung call still lets the assertions run.
        app.join(5000);
        // setup's tracker of the started activity's label refuses a hooked setter call off the main thread
        assertTrue(thrown[0] instanceof IllegalStateException);
        // The refused call leaves the label's text unchanged.
        assertEquals("original", label.getText().toString());
    }

    @Test
    public void viewTreeJsonDescribesEachView() throws Exception {
        // The tree is top holding left and right, with inner under right.
        Probe top = new Probe(activity);
        Probe left = new Probe(activity);
        Probe right = new Probe(activity);
        Probe inner = new Probe(activity);
        top.addView(left);
        top.addView(right);
        right.addView(inner);
        activity.setContentView(top);
        ViewTreeWalker walker = walker();
        // Probes were already queried while the content was set, so the list is cleared to count
        // only toJson's visits.
        Probe.described.clear();

        JSONObject json = walker.toJson();
        // The order shows a depth-first walk that visits each parent before its children.
        assertEquals(java.util.Arrays.<View>asList(top, left, right, inner), Probe.described);
        // every key is hidden (""): each put replaces the last, and the root's properties are what is left
        assertEquals(1, json.length());
        assertEquals(1, json.getJSONArray("").length());
    }

    @Test
    public void eachScreenThatStartsFollowsTheRulesOfTheFetchedConfiguration() throws Exception {
        // One variant holds two rules, one for First and one for Second; each rule is closed with
        // ]}, then ]} closes rules and variant, variants and test, and the list and config in
        // turn.
        EngineTest.fetch("{'config':{'':[{'id':7,'name':'on','ranges':[[-1,0]],'variants':[{'key':'v','rules':["
                + rule(First.class, "first variant") + "]}," + rule(Second.class, "second variant") + "]}]}]}]},"
                + "'groups':[],'storage':{},'experiments':[[70,'T',7,'v',1,1,null]],'results':[],'priority':1,'version':1}");
        // setup creates, starts and resumes First, and after the looper drains its label shows
        // First's variant.
        ActivityController<First> first = Robolectric.buildActivity(First.class).setup();
        idle();
        assertEquals("first variant", first.get().label.getText().toString());
        first.pause();
        // Starting Second applies only Second's rule and leaves First's label as it was.
        ActivityController<Second> second = Robolectric.buildActivity(Second.class).setup();
        idle();
        assertEquals("second variant", second.get().label.getText().toString());
        assertEquals("first variant", first.get().label.getText().toString());

        // a configuration without rules arrives; the first screen starts again
        EngineTest.fetch("{'config':{'':[]},'groups':[],'storage':{},'experiments':[],'results':[],'priority':2,'version':2}");
        // Both screens stop before First restarts, so it starts again under the new configuration,
        // which has no experiments, and its label is back to original.
        first.stop();
        second.pause().stop();
        first.restart().resume();
        idle();
        assertEquals("original", first.get().label.getText().toString());
    }
}
