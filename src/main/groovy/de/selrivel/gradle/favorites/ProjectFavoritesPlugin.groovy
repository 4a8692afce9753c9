/*
 * Lets a Gradle project keep named favorites, each with a description and a list of tasks, in a
 * local favorites file. apply registers a container for favorites and a createFavorite task, then
 * applies the file as a build script if it exists. The task reads a new favorite from the console
 * and merges it into that file.
 */
package de.selrivel.gradle.favorites

import org.gradle.api.Plugin
import org.gradle.api.Project

public class ProjectFavoritesPlugin implements Plugin<Project> {
    public static final String FAVORITES_EXTENSION_CONTAINER_NAME = "favorites"
    public static final String FAVORITES_GRADLE_FILE = '.gradle/favorites.gradle'
    public static final String FAVORITES_TASK_GROUP_NAME = "favorites"
    /**
     * Set in apply and handed on to the createFavorite task, whose action reads it when it runs.
     */
    private File favoritesFile

    public void apply(Project project) {
        favoritesFile = project.file(FAVORITES_GRADLE_FILE)
        configureContainer(project)

        configureTask(project)

        def file = project.file(FAVORITES_GRADLE_FILE)
        if (file.exists()) {
            // Runs after the container is registered, so the script can declare favorites in it.
            project.apply from: FAVORITES_GRADLE_FILE
        }
    }

    private configureContainer(Project project) {
        def container = project.container(ProjectFavoriteExtension) { String name -> new ProjectFavoriteExtension(name, project) }
        project.extensions.add(FAVORITES_EXTENSION_CONTAINER_NAME, container)
    }

    private configureTask(Project project) {
        project.task(
                'createFavorite',
                description: 'creates a new favorite task',
                type: CreateFavoriteTask,
                group: FAVORITES_TASK_GROUP_NAME).favoritesFile = favoritesFile
    }
}
