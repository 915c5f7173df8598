@count
'ground 'ground 0 0 90         # TerrainTile: maps/pigalle/ground.lst, x z, bounding radius
'light 'light -30 -30          # Placement: sun x z
'buildingpigalle M(-3,0,-6) '1 '1   # Building: objects/buildings/buildingpigalle, shadow and diffuse extension 1
'prop_benchpigalle M(-2,0,2)   # BreakableProp: objects/props/benchpigalle
