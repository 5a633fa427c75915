/*
 * Loads a report by file name from the report folder, ignoring the file's own directory.
 */
package shield

import instrument.InstrumentReport
import java.io.File
import reports.ReportFiles

object ReportLoader {
    @JvmStatic
    fun load(file: File): InstrumentReport = InstrumentReport(file.name, ReportFiles.readReport(file.name))
}
