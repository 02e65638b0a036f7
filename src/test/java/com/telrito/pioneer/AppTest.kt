/*
 * Drives the real app end to end under Robolectric. Each test launches the launcher activity,
 * works it through Compose semantics (clicks, text input and gestures), and checks what is shown,
 * what the view model holds, or which intent was started. Helpers wrap common moves, such as
 * adding an item through the dialog, opening a card's menu or a settings entry, and answering
 * pickers the app started for a result. restart closes and relaunches the activity to check that
 * data and settings survive in the database and preferences.
 */
package com.telrito.pioneer

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.PixelCopy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.telrito.pioneer.viewmodel.ProgressViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * An empty rule launches nothing itself; ActivityScenario starts the activity and the rule
     * finds its Compose content.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>

    // The view model factory is a static that keeps the first test's Application (and so its
    // database) for the sandbox's life; each test starts with its own.
    @Before
    fun start() {
        // The field is private and static, so it is made accessible and set with a null receiver.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        launch()
    }

    // Starts the app as a user does: the manifest's launcher activity.
    private fun launch() {
        // The !! fails the test at once if the manifest declares no launcher activity.
        scenario = ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    @After
    fun close() = scenario.close()

    // A new activity and view model over the same database, as after a new start of the process.
    private fun restart() {
        // Closing destroys the activity and clears its view model, and onCleared closes the
        // database. The file stays, so the new view model reads what was saved.
        scenario.close()
        launch()
    }

    private fun activity(): MainActivity {
        lateinit var activity: MainActivity
        // onActivity runs the block on the main thread before returning, so the captured activity
        // is set by the time it is read.
        scenario.onActivity { activity = it }
        return activity
    }

    /**
     * Uses the same view model store and default key as the activity's viewModels(), so this
     * returns the instance the screens use.
     */
    private fun viewModel() = ViewModelProvider(activity())[ProgressViewModel::class.java]

    /**
     * Reads the view model's list directly, in stored order, without looking at the screen.
     */
    private fun titles() = viewModel().items.value.map { it.title }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Matches a text field whose label is this text; acting on it requires exactly one match.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Each field is given text even when it is empty, which adds nothing; Progress keeps its
     * initial "0".
     */
    private fun add(title: String, total: String = "", tags: String = "", description: String = "") {
        rule.onNodeWithContentDescription("Add").performClick()
        field("Title").performTextInput(title)
        field("Description").performTextInput(description)
        field("Total").performTextInput(total)
        field("Tags").performTextInput(tags)
        tap("Confirm")
    }

    /**
     * Only one "More" button may be on screen, so this is used while a single card is shown.
     */
    private fun cardMenu(action: String) {
        rule.onNodeWithContentDescription("More").performClick()
        tap(action)
    }

    // Picks a list in the drawer, then swipes the drawer closed.
    private fun drawer(list: String) {
        rule.onNodeWithContentDescription("menu").performClick()
        tap(list)
        rule.onRoot().performTouchInput { swipeLeft() }
    }

    private fun settings(entry: String) {
        rule.onNodeWithContentDescription("Settings").performClick()
        tap(entry)
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so one call matches one
     * started activity.
     */
    private fun lastStarted(): Intent = shadowOf(context).nextStartedActivity

    // Answers the activity the app started for a result (a document or picture picker) with uri.
    private fun answer(uri: Uri) {
        val shadow = shadowOf(activity())
        // Hands back RESULT_OK with uri as its data, as a picker would; waitForIdle lets Compose
        // run the result callback before the test goes on.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    @Test
    fun startShowsHome() {
        rule.onNodeWithContentDescription("Add").assertIsDisplayed()
        val background = TypedValue()
        activity().theme.resolveAttribute(android.R.attr.windowBackground, background, false)
        // Resolved without following references, data holds the resource id of windowBackground;
        // it must not be the splash color's id, which shows that the app theme replaced the splash
        // theme.
        assertNotEquals(R.color.splash_bg, background.data)
        // Checks that the drawable exists under this entry name.
        assertEquals("more_vert_24px", context.resources.getResourceEntryName(R.drawable.more_vert_24px))
        add("Saved")
        restart()
        rule.onNodeWithText("Saved").assertIsDisplayed()
    }

    @Test
    fun addItem() {
        rule.onNodeWithContentDescription("Add").performClick()
        // Confirm with an empty title does nothing; the dialog stays open, so text can still be
        // typed into it.
        tap("Confirm")
        field("Title").performTextInput("Dropped")
        field("Total").performTextInput("many")
        // "many" does not parse as a total, so this Confirm also does nothing, and Dismiss then
        // throws the input away.
        tap("Confirm")
        tap("Dismiss")
        rule.onNodeWithText("Dropped").assertDoesNotExist()
        add("Book", total = "3", tags = "reading")
        rule.onNodeWithText("Book").assertIsDisplayed()
        rule.onNodeWithText("reading").assertIsDisplayed()
        // Progress 0 of a total of 3 shows as 0 %.
        rule.onNodeWithText("0 %").assertIsDisplayed()
    }

    @Test
    fun editItem() {
        add("Book")
        cardMenu("Edit")
        field("Title").performTextReplacement("Novel")
        tap("Confirm")
        rule.onNodeWithText("Novel").assertIsDisplayed()
        rule.onNodeWithText("Book").assertDoesNotExist()
    }

    @Test
    fun deleteItem() {
        add("Book")
        cardMenu("Delete")
        tap("Cancel")
        rule.onNodeWithText("Book").assertIsDisplayed()
        cardMenu("Delete")
        rule.onNodeWithText("Confirm delete?").assertIsDisplayed()
        tap("Delete")
        rule.onNodeWithText("Book").assertDoesNotExist()
        restart()
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun archiveMovesBetweenLists() {
        add("Book")
        cardMenu("Archive")
        rule.onNodeWithText("Book").assertDoesNotExist()
        drawer("Archived")
        rule.onNodeWithText("Book").assertExists()
        cardMenu("Unarchive")
        rule.onNodeWithText("Book").assertDoesNotExist()
        drawer("In Progress")
        rule.onNodeWithText("Book").assertExists()
    }

    @Test
    fun countProgressUpToTotal() {
        add("Book", total = "2")
        rule.onNodeWithContentDescription("Decrement").performClick()
        // Decrement at 0 leaves the count at 0.
        rule.onNodeWithText(" 0 / 2").assertExists()
        rule.onNodeWithContentDescription("Increment").performClick()
        rule.onNodeWithText("50 %").assertExists()
        rule.onNodeWithContentDescription("Increment").performClick()
        // Reaching the total moves the item out of the In Progress list and into Completed.
        rule.onNodeWithText("Book").assertDoesNotExist()
        drawer("Completed")
        rule.onNodeWithText("100 %").assertExists()
        rule.onNodeWithContentDescription("Increment").performClick()
        // Increment at the total keeps the count at 2.
        rule.onNodeWithText(" 2 / 2").assertExists()
    }

    @Test
    fun noTotalShowsNoPercent() {
        add("Walks")
        rule.onNodeWithContentDescription("Increment").performClick()
        // A null total is shown as ∞, and with no total no percentage is shown at all.
        rule.onNodeWithText(" 1 / ∞").assertExists()
        rule.onNodeWithText("%", substring = true).assertDoesNotExist()
    }

    @Test
    fun filterByTag() {
        rule.onNodeWithContentDescription("Show filter by tags").performClick()
        rule.onNodeWithText("No tags to show").assertIsDisplayed()
        add("Book", tags = "reading, home")
        add("Run", tags = "sport, home")
        // Both items are tagged home, yet its filter chip appears only once.
        rule.onAllNodes(hasText("home") and hasClickAction()).assertCountEquals(1)
        rule.onNode(hasText("sport") and hasClickAction()).performClick()
        rule.onNodeWithText("Book").assertDoesNotExist()
        rule.onNode(hasText("sport") and hasClickAction()).performClick()
        rule.onNodeWithText("Book").assertExists()
    }

    @Test
    fun reorderIsKeptAfterRestart() {
        add("First")
        add("Second")
        add("Third")
        rule.onNodeWithText("First").performTouchInput {
            down(center)
            // Holding for 1000 ms starts a long-press drag; 20 moves of 30 px take the card 600 px
            // down, past Second but not past Third, as the expected order shows.
            advanceEventTime(1000)
            repeat(20) { moveBy(Offset(0f, 30f), 50) }
            up()
        }
        rule.waitForIdle()
        restart()
        // Read after a restart, so the order comes from the stored positions, not from screen
        // state.
        assertEquals(listOf("Second", "First", "Third"), titles())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun descriptionLinksOpen() {
        add("Docs", description = "<docs.io>\n<https://x.org>")
        val text = rule.onNodeWithText("docs.io\nhttps://x.org")
        text.performTouchInput { click(Offset(3f, 3f)) }
        // The angle brackets are not shown, and the link written without a scheme opens with
        // https.
        assertEquals(Uri.parse("https://docs.io"), lastStarted().data)
        text.performTouchInput { click(Offset(3f, height - 3f)) }
        assertEquals(Uri.parse("https://x.org"), lastStarted().data)
    }

    @Test
    fun appShortcutStartsChosenApp() {
        val notes = ComponentName("org.example.notes", "org.example.notes.Main")
        val alarm = ComponentName("org.example.alarm", "org.example.alarm.Main")
        val launcher = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        for (app in listOf(notes, alarm)) {
            // Registers each fake app's activity with a launcher filter, so the picker's launcher
            // query finds it.
            shadowOf(context.packageManager).addActivityIfNotPresent(app)
            shadowOf(context.packageManager).addIntentFilterForActivity(app, launcher)
        }
        rule.onNodeWithContentDescription("Add").performClick()
        field("Title").performTextInput("Notes")
        rule.onNodeWithText("App").performScrollTo().performClick()
        // The picker lists the apps by label.
        val tops = listOf("org.example.alarm", "org.example.notes", "Pioneer")
            .map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        // Tops sorted in ascending order means the rows appear in that order, with this app's own
        // label last.
        assertEquals(tops.sorted(), tops)
        tap("org.example.notes")
        tap("Confirm")
        rule.onNodeWithContentDescription("App shortcut").performClick()
        // The card's shortcut starts the chosen package's launcher activity.
        assertEquals(notes, lastStarted().component)
    }

    @Test
    fun pictureIsStoredAsFile() {
        // Three known bytes, compared after the copy.
        val picture = File(context.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        rule.onNodeWithContentDescription("Add").performClick()
        field("Title").performTextInput("Photo")
        rule.onNodeWithText("Picture").performScrollTo().performClick()
        answer(Uri.fromFile(picture))
        tap("Confirm")
        // The stored path points into app storage, not at the picked file, and the file there
        // holds the same bytes.
        val stored = File(viewModel().items.value.single().imagePath!!)
        assertEquals(listOf<Byte>(1, 2, 3), stored.readBytes().toList())
    }

    @Test
    fun settingsOpensEachScreen() {
        settings("Preferences")
        rule.onNodeWithText("App theme").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        tap("Backup")
        // Each screen names its back button differently: Back, Back to settings and Return.
        rule.onNodeWithContentDescription("Back to settings").performClick()
        tap("About")
        rule.onNodeWithContentDescription("Return").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Add").assertIsDisplayed()
    }

    // A screenshot's pixel at the bottom middle of the screen, behind any text.
    private fun backgroundLuminance(): Float {
        val window = activity().window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // PixelCopy answers asynchronously on the main looper; idling the looper runs that answer
        // before the pixel is read.
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        // The pixel is five pixels above the bottom edge in the middle, away from the screen's
        // text; a luminance above 0.5 counts as light.
        return Color.luminance(bitmap.getPixel(bitmap.width / 2, bitmap.height - 5))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeIsKeptAfterRestart() {
        settings("Preferences")
        assertTrue(backgroundLuminance() > 0.5f)
        tap("App theme")
        // Picks the third clickable entry of the opened menu, which the next line expects to be
        // Dark.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[2].performClick()
        rule.onNodeWithText("Dark").assertIsDisplayed()
        assertTrue(backgroundLuminance() < 0.5f)
        restart()
        settings("Preferences")
        // After the restart, the choice comes back from shared preferences.
        rule.onNodeWithText("Dark").assertIsDisplayed()
    }

    @Test
    fun exportThenImportRestoresItems() {
        // The comma in the title, and the quotes and line break in the description, all need CSV
        // quoting.
        add("Book, vol. 1", total = "5", tags = "reading, home", description = "Say \"hi\",\nthen go")
        val before = viewModel().items.value
        val csv = File(context.cacheDir, "backup.csv")
        settings("Backup")
        tap("Export")
        answer(Uri.fromFile(csv))
        // Deletes through the view model directly, so only the import can bring the item back.
        viewModel().deleteItem(before.single())
        tap("Import")
        answer(Uri.fromFile(csv))
        // The items are equal as whole Items: the id is kept, and the only field CSV leaves out,
        // the picture path, is null here.
        assertEquals(before, viewModel().items.value)
    }

    @Test
    fun importSkipsWhatIsNotAnItem() {
        add("Book")
        val file = File(context.cacheDir, "other.csv").apply { writeText("name,age\nAnn,3\n") }
        settings("Backup")
        tap("Import")
        answer(Uri.fromFile(file))
        // name,age is not the header, so parse returns nothing and Book stays.
        assertEquals(listOf("Book"), titles())
        // Row 7 has the total x and is dropped; row 8 parses, so the import replaces Book with
        // Swim alone.
        file.writeText("id,title,description,progress,total,unit,tags,packageName,status\n7,Run,,1,x,km,,,IN_PROGRESS\n8,Swim,,1,,m,,,IN_PROGRESS\n")
        tap("Import")
        answer(Uri.fromFile(file))
        assertEquals(listOf("Swim"), titles())
    }

    @Test
    fun aboutLinksOpen() {
        settings("About")
        tap("My developer profile on Github")
        assertEquals(Uri.parse("https://github.com/example-dev"), lastStarted().data)
        tap("Pioneer's repo")
        assertEquals(Uri.parse("https://github.com/example-dev/Pioneer"), lastStarted().data)
        tap("Latest release")
        assertEquals(Uri.parse("https://github.com/example-dev/Pioneer/releases"), lastStarted().data)
        // Return goes back to the settings screen.
        rule.onNodeWithContentDescription("Return").performClick()
        rule.onNodeWithText("Settings").assertIsDisplayed()
    }
}
