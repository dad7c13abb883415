/*
 * Plain holder of a camera registry, a resource release hook and an executor, with no logic of its
 * own.
 */
package capture

import cameraimpl.CameraRegistry
import java.util.concurrent.Executor

class CameraSystem(val cameraRegistry: CameraRegistry, val resources: CameraResources, val cameraExecutor: Executor)
