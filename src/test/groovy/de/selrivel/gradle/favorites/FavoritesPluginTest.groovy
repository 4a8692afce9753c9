/*
 * Drives Debian's gradle as a process in a temporary project, with the built classes on the
 * script's classpath, the way a user applies the plugins.
 */
package de.selrivel.gradle.favorites

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

class FavoritesPluginTest {

    /**
     * Resolves the directory or jar that the plugin classes were loaded from, so the generated
     * scripts can put those same classes on their script classpath through files(...).
     */
    static final String CLASSES = new File(ProjectFavoritesPlugin.protectionDomain.codeSource.location.toURI()).path

    /**
     * Each task prints its own marker, so a test can tell which tasks ran by searching the
     * combined output.
     */
    static final String TASKS = """
task hello { doLast { println 'HELLO RAN' } }
task bye { doLast { println 'BYE RAN' } }
task other { doLast { println 'OTHER RAN' } }
"""

    static final String BUILD = """
buildscript { dependencies { classpath files('$CLASSES') } }
apply plugin: de.selrivel.gradle.favorites.ProjectFavoritesPlugin
$TASKS
"""

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    private File write(String path, String text) {
        File file = new File(folder.root, path)
        file.parentFile.mkdirs()
        file.text = text
        file
    }

    /**
     * Runs gradle without a daemon in the temporary project and merges stderr into stdout. On a
     * mismatch, the assertion shows the whole output: succeeds=false expects a nonzero exit, and
     * true expects zero.
     */
    private String gradle(List<String> args, String input = '', boolean succeeds = true) {
        Process process = new ProcessBuilder(['gradle', '--no-daemon'] + args)
                .directory(folder.root).redirectErrorStream(true).start()
        // The input is written and the stream closed before any reading starts, so prompts that
        // read stdin get these lines and then end of input.
        process.outputStream.withStream { it << input }
        // Reading stdout to the end before waitFor keeps the process from blocking on a full
        // output pipe.
        String output = process.inputStream.text
        assertEquals(output, succeeds, process.waitFor() == 0)
        output
    }

    @Test
    void favoriteFromTheBlockRunsItsTasksLessTheExcludedOnes() {
        write 'build.gradle', BUILD + """
favorites {
    greet {
        description = 'says hello'
        tasks = ['hello', 'other']
        excludedTasks = ['other']
    }
}
"""
        // Running the tasks report alongside the favorite lets the test check that the favorite is
        // listed under its group with its description.
        String output = gradle(['greet', 'tasks'])
        assertTrue(output, output.contains('HELLO RAN'))
        assertFalse(output, output.contains('OTHER RAN'))
        assertTrue(output, output.contains('Favorites tasks') && output.contains('greet - says hello'))
    }

    @Test
    void favoriteInTheFavoritesFileIsApplied() {
        write 'build.gradle', BUILD
        write ProjectFavoritesPlugin.FAVORITES_GRADLE_FILE, "favorites { fromFile { tasks = ['bye'] } }"
        String output = gradle(['fromFile'])
        assertTrue(output, output.contains('BYE RAN'))
    }

    @Test
    void createFavoriteStoresFavoritesThatRun() {
        write 'build.gradle', BUILD
        // The input lines are the name, the description, then task names; the double space must
        // still yield both hello and bye.
        gradle(['createFavorite'], 'my-fav\nmy desc\nhello  bye\n')
        gradle(['createFavorite'], 'fav2\nsecond\nother\n')
        // Both stored favorites appear in the listing, so the second createFavorite added to the
        // file rather than replacing the first.
        String output = gradle(['my-fav', 'tasks'])
        assertTrue(output, output.contains('HELLO RAN') && output.contains('BYE RAN'))
        assertTrue(output, output.contains('my-fav - my desc') && output.contains('fav2 - second'))
    }

    @Test
    void createFavoriteRejectsAnEmptyNameAndTheNameOfATask() {
        write 'build.gradle', BUILD
        File file = write(ProjectFavoritesPlugin.FAVORITES_GRADLE_FILE, "favorites { kept { tasks = ['bye'] } }")
        String stored = file.text
        // An empty name line must make the build fail with this message.
        String output = gradle(['createFavorite'], '\nx\nhello\n', false)
        assertTrue(output, output.contains('taskName must no be empty'))
        output = gradle(['createFavorite'], 'kept\nx\nhello\n', false)
        assertTrue(output, output.contains('A task with name kept exist already in the project. Please select another.'))
        // Neither rejected run may change the favorites file.
        assertEquals(stored, file.text)
    }

    @Test
    void initPluginAppliesThePluginToTheRootProjectAlone() {
        write 'init.gradle', """
initscript { dependencies { classpath files('$CLASSES') } }
apply plugin: de.selrivel.gradle.favorites.FavoritesInitPlugin
"""
        write 'settings.gradle', "include 'sub'"
        // The root build script applies no plugin, so favorites can only come from the init
        // script's plugin.
        write 'build.gradle', TASKS
        write 'sub/build.gradle', ''
        write ProjectFavoritesPlugin.FAVORITES_GRADLE_FILE, "favorites { greet { tasks = ['hello'] } }"
        String output = gradle(['-I', 'init.gradle', 'greet', 'tasks', ':sub:tasks', '--all'])
        assertTrue(output, output.contains('HELLO RAN'))
        // Across the root and :sub listings with --all, createFavorite appears once, so only the
        // root project got the plugin.
        assertEquals(output, 1, output.count('createFavorite'))
    }
}
