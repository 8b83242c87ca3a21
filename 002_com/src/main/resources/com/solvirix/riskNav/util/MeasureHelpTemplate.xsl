<?xml version="1.0" encoding="UTF-8"?>
<!-- Help text of a measure column: its caption and description, given as parameters (the input document is empty). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:param name="Caption"/>
  <xsl:param name="Description"/>
  <xsl:template match="/">
    <html>
      <body>
        <b><xsl:value-of select="$Caption"/></b>
        <xsl:if test="string($Description)">
          <p><xsl:value-of select="$Description"/></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
