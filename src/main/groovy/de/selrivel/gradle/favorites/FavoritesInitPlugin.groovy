/*
 * Applied to a whole Gradle build, applies ProjectFavoritesPlugin to its root project only, not to
 * subprojects.
 */
package de.selrivel.gradle.favorites

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.invocation.Gradle

public class FavoritesInitPlugin implements Plugin<Gradle> {
   void apply(Gradle gradle) {
      // The root project is there only once the settings are read, so it is configured then.
      gradle.rootProject { Project p ->
         p.apply plugin: ProjectFavoritesPlugin
      }
   }
}
