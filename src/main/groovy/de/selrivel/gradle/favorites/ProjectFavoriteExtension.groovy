/*
 * Models a named favorite whose description, task list and excluded-task list are filled in by the
 * build script. The constructor schedules an afterEvaluate hook that reads these values only then,
 * so values set after construction still apply. The hook turns them into a GradleBuild task of the
 * same name.
 */
package de.selrivel.gradle.favorites

import org.gradle.StartParameter
import org.gradle.api.Named
import org.gradle.api.Project
import org.gradle.api.tasks.GradleBuild

class ProjectFavoriteExtension implements Named {

    String description
    List<String> tasks = new ArrayList<String>()
    List<String> excludedTasks = new ArrayList<String>()

    private String name

    private Project project

    ProjectFavoriteExtension(String name, Project project) {
        this.name = name
        this.project = project
        configureTask()
    }

    String getName() {
        name
    }

    // Once the project is evaluated, registers a GradleBuild task named after this favorite
    // that runs the configured tasks with the configured exclusions.
    private void configureTask() {
        project.afterEvaluate {
            // Copies the current build's settings into a new instance, so changing its task lists
            // leaves the running build's own parameters untouched.
            StartParameter parameter = project.gradle.startParameter.newInstance()
            parameter.setTaskNames(tasks)
            parameter.setExcludedTaskNames(excludedTasks)
            project.task(type: GradleBuild, name) {
                GradleBuild t ->
                    t.startParameter = parameter
                    t.description = this.description
                    t.group = ProjectFavoritesPlugin.FAVORITES_TASK_GROUP_NAME
            }
        }
    }
}
