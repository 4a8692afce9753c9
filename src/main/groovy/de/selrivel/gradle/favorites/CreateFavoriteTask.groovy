/*
 * Prompts on the console for a new task's name, description and commands, and fails the build with
 * a RuntimeException when the name is empty or already used by a task in the project.
 */
package de.selrivel.gradle.favorites

import java.io.BufferedReader
import java.io.InputStreamReader

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction

class CreateFavoriteTask extends DefaultTask {

    private String taskName

    @TaskAction
    void executeAction() {
        println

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
        // Splits on runs of whitespace, so "clean  build" gives ["clean", "build"].
        commandLine.split(/\s+/)
    }

    private static String prompt(String prompt)  {
        // The trailing space keeps typed input apart from the prompt text.
        return System.console().readLine("$prompt ")
    }

    private static String readLine() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))
        return reader.readLine()
    }

    private static void checkNotEmpty(String value, String message) {
        if (value.isEmpty()) {
            throw new RuntimeException(message)
        }
    }
}
