package galsatia.pgs.com.galsatia.features.summary

/** The summary row model, under the name the repository imports. */
typealias SummaryDay = summary.SummaryDay
