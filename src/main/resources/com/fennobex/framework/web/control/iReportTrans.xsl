<?xml version="1.0" encoding="UTF-8"?>
<!--
	ExportPdfAction: turns the grid table <TABLE title pageWidth pageHeight reportName><TBODY><TR><TH width>..</TH></TR>
	<TR><TD align>..</TD></TR></TBODY></TABLE> into a JasperReports jrxml with one String field "field-k" per column.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://jasperreports.sourceforge.net/jasperreports">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<xsl:variable name="head" select="(//TR[TH])[last()]"/>
	<xsl:variable name="row" select="(//TR[TD])[1]"/>
	<xsl:variable name="width" select="/TABLE/@pageWidth - 60"/>

	<xsl:template match="/TABLE">
		<jasperReport name="{@reportName}" pageWidth="{@pageWidth}" pageHeight="{@pageHeight}" columnWidth="{$width}"
			leftMargin="30" rightMargin="30" topMargin="20" bottomMargin="20">
			<xsl:for-each select="$head/TH">
				<field name="field-{position()}" class="java.lang.String"/>
			</xsl:for-each>
			<title>
				<band height="40">
					<staticText>
						<reportElement x="0" y="0" width="{$width}" height="30"/>
						<textElement textAlignment="Center"><font size="14" isBold="true"/></textElement>
						<text><xsl:value-of select="@title"/></text>
					</staticText>
				</band>
			</title>
			<columnHeader>
				<band height="20">
					<xsl:for-each select="$head/TH">
						<staticText>
							<reportElement mode="Opaque" backcolor="#DDDDDD" x="{sum(preceding-sibling::TH/@width)}" y="0" width="{@width}" height="20"/>
							<box><pen lineWidth="0.5"/></box>
							<textElement textAlignment="Center" verticalAlignment="Middle"><font isBold="true"/></textElement>
							<text><xsl:value-of select="normalize-space(.)"/></text>
						</staticText>
					</xsl:for-each>
				</band>
			</columnHeader>
			<detail>
				<band height="20">
					<xsl:for-each select="$head/TH">
						<xsl:variable name="k" select="position()"/>
						<xsl:variable name="align" select="$row/TD[$k]/@align"/>
						<textField isStretchWithOverflow="true" isBlankWhenNull="true">
							<reportElement x="{sum(preceding-sibling::TH/@width)}" y="0" width="{@width}" height="20"/>
							<box leftPadding="2" rightPadding="2"><pen lineWidth="0.5"/></box>
							<textElement verticalAlignment="Middle">
								<xsl:attribute name="textAlignment">
									<xsl:choose>
										<xsl:when test="$align = 'right'">Right</xsl:when>
										<xsl:when test="$align = 'center'">Center</xsl:when>
										<xsl:otherwise>Left</xsl:otherwise>
									</xsl:choose>
								</xsl:attribute>
							</textElement>
							<textFieldExpression class="java.lang.String">$F{field-<xsl:value-of select="$k"/>}</textFieldExpression>
						</textField>
					</xsl:for-each>
				</band>
			</detail>
		</jasperReport>
	</xsl:template>
</xsl:stylesheet>
