<?xml version="1.0" encoding="UTF-8"?>
<!-- Tooltip of a pie slice (RiskPieDataset): the slice caption, its side, delta, delta dollars and P&L.
     The input document is empty; everything comes from the parameters. An empty flag means false. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:param name="Caption"/>
  <xsl:param name="EquityMinus"/>
  <xsl:param name="Delta"/>
  <xsl:param name="DeltaSuffix"/>
  <xsl:param name="DeltaDollars"/>
  <xsl:param name="DeltaDollarsSuffix"/>
  <xsl:param name="PnlMinus"/>
  <xsl:param name="PnlValue"/>
  <xsl:param name="PnlSuffix"/>
  <xsl:param name="DeltaCaption"/>
  <xsl:param name="DeltaDollarsCaption"/>
  <xsl:param name="PnLCaption"/>
  <xsl:param name="Short"/>
  <xsl:param name="Long"/>
  <xsl:template match="/">
    <html>
      <body>
        <b><xsl:value-of select="$Caption"/></b>
        <xsl:text> (</xsl:text>
        <xsl:choose>
          <xsl:when test="string($EquityMinus)"><xsl:value-of select="$Short"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="$Long"/></xsl:otherwise>
        </xsl:choose>
        <xsl:text>)</xsl:text>
        <table cellspacing="0" cellpadding="1">
          <tr>
            <td><xsl:value-of select="$DeltaCaption"/></td>
            <td align="right"><xsl:value-of select="$Delta"/></td>
            <td><xsl:value-of select="$DeltaSuffix"/></td>
          </tr>
          <tr>
            <td><xsl:value-of select="$DeltaDollarsCaption"/></td>
            <td align="right"><xsl:value-of select="$DeltaDollars"/></td>
            <td><xsl:value-of select="$DeltaDollarsSuffix"/></td>
          </tr>
          <tr>
            <td><xsl:value-of select="$PnLCaption"/></td>
            <td align="right">
              <xsl:choose>
                <xsl:when test="string($PnlMinus)"><font color="red"><xsl:value-of select="$PnlValue"/></font></xsl:when>
                <xsl:otherwise><xsl:value-of select="$PnlValue"/></xsl:otherwise>
              </xsl:choose>
            </td>
            <td><xsl:value-of select="$PnlSuffix"/></td>
          </tr>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
