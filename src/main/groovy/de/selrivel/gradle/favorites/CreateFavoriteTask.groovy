/*
 * Prompts on the console for a new task's name, description and commands, and fails the build with
 * a RuntimeException when the name is empty or already used by a task in the project. Otherwise
 * merges the new favorite into the favorites file.
 */
package de.selrivel.gradle.favorites

import java.io.BufferedReader
import java.io.InputStreamReader

import org.codehaus.groovy.runtime.InvokerHelper
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

class CreateFavoriteTask extends DefaultTask {

    /**
     * The favorites file that the new favorite is merged into, handed on by ProjectFavoritesPlugin.
     */
    File favoritesFile

    /**
     * Made on the first prompt without a console and kept for the next ones, so that answers that
     * arrive together are all read. It belongs to the task, as under the daemon standard input is
     * new for each build.
     */
    private BufferedReader reader

    @TaskAction
    void executeAction() {
        // asks for a new favorite on the console and merges it into the favorites file
        println()

        def taskName = prompt "Task name"
        // Only a zero-length name is rejected, so a name of spaces passes.
        checkNotEmpty taskName, "taskName must no be empty"

        def task = project.tasks.findByName(taskName)
        // findByName gives null for an unknown name, so Groovy truth enters this branch only when
        // such a task exists.
        if (task) {
            throw new RuntimeException("A task with name $taskName exist already in the project. Please select another.")
        }

        def description = prompt "Description"

        def commandLine = prompt "Commands"

        ConfigObject config = new ConfigObject()
        config.favorites = new ConfigObject()
        config.favorites[taskName] = new ConfigObject()
        config.favorites[taskName].description = description
        // Splits on runs of whitespace, so "clean  build" gives ["clean", "build"].
        config.favorites[taskName].tasks = commandLine.split(/\s+/)

        def favoriteConfig = null
        if (!favoritesFile.exists()) {
            favoritesFile.createNewFile()
            // A freshly created file is empty, so an empty ConfigObject is used instead of
            // parsing it.
            favoriteConfig = new ConfigObject(favoritesFile.toURI().toURL())
        } else {
            favoriteConfig = new ConfigSlurper().parse(favoritesFile.toURI().toURL())
        }

        // Keys in the new entry override values already stored under the same task name.
        favoriteConfig = favoriteConfig.merge(config)
        // writeTo leaves names bare, so each is quoted to keep one such as my-fav a valid script key.
        ConfigObject quoted = new ConfigObject()
        favoriteConfig.favorites.each { name, favorite -> quoted[InvokerHelper.inspect(name)] = favorite }
        favoriteConfig.favorites = quoted

        // Rewrites the whole file from the merged config.
        favoritesFile.withWriter { w ->
            favoriteConfig.writeTo(w)
        }
    }

    private String prompt(String prompt)  {
        // The trailing space keeps typed input apart from the prompt text.
        if (System.console()) {
            return System.console().readLine("$prompt ")
        }
        print "$prompt "
        System.out.flush()
        return readLine()
    }

    private String readLine() {
        reader = reader ?: new BufferedReader(new InputStreamReader(System.in))
        return reader.readLine()
    }

    private static void checkNotEmpty(String value, String message) {
        if (value.isEmpty()) {
            throw new RuntimeException(message)
        }
    }
}
