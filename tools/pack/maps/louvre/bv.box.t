# level bounds: minX maxX minY maxY minZ maxZ (no tie of the two longest sides but z: the octree would split z forever)
-60 60 -10 40 -60 60
